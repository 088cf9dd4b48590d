/*
 * A pending database change that applies itself through the given plugin.
 */
package Me.Dordavik.Ranks.Files.DBUpdate;

import Me.Dordavik.Ranks.Ranks;

public interface DBUpdate {
    void execute(Ranks plugin);
}
