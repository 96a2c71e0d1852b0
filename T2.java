public class T2 { public static void main(String[] a) throws Exception {
  Runtime.getRuntime().addShutdownHook(new Thread(() -> { Thread.dumpStack(); for (java.util.Map.Entry<Thread,StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { for (StackTraceElement s : e.getValue()) if (s.toString().contains("exit")||s.toString().contains("welmefen")) { System.err.println(e.getKey()+" "+java.util.Arrays.toString(e.getValue())); break; } } }));
  System.err.println("A"); welmefen.util.SystemInfo.main(new String[0]);
  System.err.println("B"); welmefen.util.CharFilter.main(new String[0]);
  System.err.println("C"); welmefen.util.BoxUtilities.main(new String[]{"1 2"});
  System.err.println("D"); welmefen.license.MathFlowLicense.main(new String[0]);
  System.err.println("E");
}}
