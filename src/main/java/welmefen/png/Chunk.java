/*
 * Collects one PNG chunk in memory. The constructor stores the four type bytes and the add methods
 * append data. Write then emits the data length, the buffered type and data, and a CRC-32 over the
 * type and data.
 */
package welmefen.png;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * Keeps track of the chunk data so that it can be written later.
 */

class Chunk {

  ByteArrayOutputStream data;

  Chunk(byte[] type) {
    data = new ByteArrayOutputStream(4);
    data.write(type,0,4);
  }

  void add(byte[] b, int offset, int len) {
    data.write(b,offset,len);
  }

  void add(byte[] b) {
    add(b,0,b.length);
  }

  void add(byte b) {
    data.write(b);
  }

  void add(int lint) {
    add(getBytes(lint));
  }

  void write(OutputStream out) throws IOException {
    byte[] bytes = data.toByteArray();

    // the length excludes the 4 type bytes
    int length = bytes.length - 4;
    
    CRC32 crc = new CRC32();
    // The CRC covers the type bytes as well as the data, but not the length field written just
    // before.
    crc.update(bytes,0,bytes.length);
    out.write(getBytes(length));
    out.write(bytes);
    out.write(getBytes((int) crc.getValue()));
  }


  /**
   * Splits the int big-endian, so 258 gives {0, 0, 1, 2}.
   */
  private byte[] getBytes(int lint) {
    byte[] b = new byte[4];
    b[0] = (byte) ((lint >> 24) & 0xff);
    b[1] = (byte) ((lint >> 16) & 0xff);
    b[2] = (byte) ((lint >>  8) & 0xff);
    b[3] = (byte) ((lint      ) & 0xff);
    return b;
  }

}
