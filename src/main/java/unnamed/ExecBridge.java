/*
 * Picks one dispatcher when the class loads by testing platform flag bits in a fixed order, first
 * bit 2 and then bit 32, with a default otherwise. execute then routes every call to that
 * dispatcher: a non-empty program runs with the URL as its argument, otherwise the dispatcher's
 * default handling gets the URL.
 */
package unnamed;

/**
 *  Chooses a command dispatcher from the platform flags and passes commands to it.
 */
public class ExecBridge {

    public static Dispatcher handler;

    static {
        if ((OsFlags.platformFlags & 2) == 2)
            handler = new NativeDispatcher();
        else if ((OsFlags.platformFlags & 32) == 32)
            handler = new Dispatcher(0);
        else
            handler = new DefaultDispatcher();
    }

    public static String agentName() {
        try {
             // Reads a static field by reflection; any failure, including a missing class, returns
             // the fixed fallback string.
             return Class.forName("de.mm3.WA_Agent").getField("WA_AGENT").get(new Object()).toString();
        } catch (Throwable t) {
            return "MM3-WebAssistant";
        }
    }

    public static void execute(String program, String url) {
        if ((program != null) && (program.length() > 0))
            handler.runCommand(new String[] {program, url});
        else
            handler.runDefault(url);
    }
}
