import java.util.Arrays;
import java.util.prefs.Preferences;

/**
 * Uses java.util.prefs only; the database store is selected with
 * -Djava.util.prefs.PreferencesFactory=com.lorvitor.util.prefs.EnhancedPreferencesFactory.
 * Arguments: node path, key and an optional value to store.
 */
public class PrefsExample {
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: PrefsExample <node path> <key> [value]");
            System.exit(2);
        }

        Preferences node = Preferences.userRoot().node(args[0]);

        if (args.length > 2) {
            node.put(args[1], args[2]);
        }

        System.out.println(node.absolutePath() + " " + args[1] + " = " + node.get(args[1], null));
        System.out.println("keys: " + Arrays.asList(node.keys()));
        System.out.println("children: " + Arrays.asList(node.childrenNames()));
    }//main
}
