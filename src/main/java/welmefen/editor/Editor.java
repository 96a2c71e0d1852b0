/*
 * Starts the editor as a single running instance per machine. The constructor checks the license
 * key; with status 2 it first tries to pass its arguments to an already running instance over a
 * local TCP socket and exits if that works. Otherwise it copies license details into
 * ApplicationInfo, opens the first EditorFrame, then blocks in a server loop on the same port.
 * That loop opens a new frame for each argument list another instance sends, and counts frames so
 * the process exits once they have all announced shutdown.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

import welmefen.license.ExpiredFrame;
import welmefen.license.Key;
import welmefen.license.KeyInputDialog;
import welmefen.resources.Messages;
import welmefen.util.ApplicationInfo;

public class Editor
{
  private int licenseStatus;
  private Key key = new Key();

  /**
   * Count of open EditorFrames: raised for each frame opened, lowered by each notifyShutdown
   * message, and the process exits once it falls to zero or below.
   */
  private int openFrames = 0;
  /**
   * One port serves both to reach a running instance and to listen for later ones.
   */
  public static int port = 5782;
  public static void main (String args[])
  {
    new Editor(args);
  }

  public Editor (String args[])
  {
    licenseStatus = key.getLicenseStatus();
    // Only status 2 leads to an editor; any other value just shows the ExpiredFrame.
    switch(licenseStatus)
    {
    case 2:
      if (findExistingInstance(args))
      {
        System.exit(0);
      }
      else
      {
        if (key.isEvalEdition())
        {
          ApplicationInfo.setEvalEdition(true);
          ApplicationInfo.setExpirationDate (key.getEvalString());
        }
        else
        {
          // The key dialog is shown only when both licensee name and organization are empty, and
          // before those fields are copied into ApplicationInfo.
          if (key.getNameString().length() == 0 &&
              key.getOrgString().length() == 0)
          {
            Dialog keyDialog = new KeyInputDialog(new Frame(), 
                                                  key, 
                                                  key.getKeyString());
            keyDialog.setLocation(200,200);
            keyDialog.setVisible(true);
          }
          ApplicationInfo.setLicenseeName( key.getNameString());
          ApplicationInfo.setLicenseeOrg( key.getOrgString());
          ApplicationInfo.setRegistrationKey( key.getKeyString());
        }
        EditorFrame frame = new EditorFrame(args);
        frame.show();
        openFrames++;
        // Does not return normally: it loops accepting connections and ends only through
        // System.exit.
        listenForConnections();
      }
      break;
    default:
      ExpiredFrame expiredFrame = new ExpiredFrame();
      expiredFrame.setVisible(true);
      break;
    }
  }

  //If another editor instance is already running, this sends it the
  //parameters so that this instance can exit.

  private boolean findExistingInstance(String[] args)
  {
    try
    {
      InetAddress host = InetAddress.getLocalHost();
      Socket socket = new Socket(host, port);
      PrintWriter out = new PrintWriter(socket.getOutputStream());
      // Each argument goes on its own line; closing the writer flushes them, and the listener
      // reads lines until the stream ends.
      for (int i = 0; i < args.length; i++)
        out.println(args[i]);
      out.close();
      socket.close();
      return true;
    }
    catch (ConnectException ex)
    {
      // A refused connection means no instance is listening, so the caller goes on to start its
      // own.
      return false;
    }
    catch (Exception e)
    {
      return false;
    }
  }//end findExistingInstance

  //continuously handles connections from outside apps (i.e., other
  //instances of this main app)

  private void listenForConnections()
  {
    try
    {
      // Backlog of 2 pending connections. If the port is already taken, the exception reaches the
      // catch below, which prints it and exits.
      ServerSocket servSocket = new ServerSocket(port, 2);
      while (true)
      {
        Socket sock = servSocket.accept();
        if (!isLocalAddress(sock.getInetAddress()))
        {
          sock.close();
          continue;
        }
        String[] paramArray;
        LineNumberReader in =
          new LineNumberReader(new InputStreamReader(sock.getInputStream()));
        try
        {
          String line = in.readLine();
          // A first line of notifyShutdown is a control message and any following lines are
          // ignored; any other content, including none, is an argument list.
          if ("notifyShutdown".equals(line))
          {
            --openFrames;
            if (openFrames <= 0)
            {
              in.close();
              System.exit(0);
            }
          }
          else
          {
            Vector argVector = new Vector();
            // With zero arguments the first readLine already returns null, so an EditorFrame opens
            // with an empty array.
            while (line != null) 
            {
              argVector.addElement(line);
              line = in.readLine();
            }
            in.close();
            paramArray = new String[argVector.size()];
            for (int i = 0; i < argVector.size(); i++)
            {
              paramArray[i] = (String)argVector.elementAt(i);
            }
            new EditorFrame(paramArray).show();
            openFrames++;
          }
        }
        finally
        {
          in.close();
        }
      }
    }
    catch (Exception e)
    {
      System.out.println(Messages.getString("unexpected network error:") + e);
      System.exit(0);
    }
  }

  //connections are only taken from addresses belonging to this machine

  private static boolean isLocalAddress(InetAddress addr)
  {
    // Accepts loopback and wildcard addresses, or an address owned by one of this machine's
    // network interfaces; a null address or a lookup failure is rejected.
    if (addr == null)
      return false;
    if (addr.isLoopbackAddress() || addr.isAnyLocalAddress())
      return true;
    try
    {
      return NetworkInterface.getByInetAddress(addr) != null;
    }
    catch (SocketException e)
    {
      return false;
    }
  }
}
