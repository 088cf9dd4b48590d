package Me.Dordavik.Ranks.events;

import Me.Dordavik.Ranks.Ranks;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class RanksPlayerListener implements Listener {
    public static Ranks Plugin;

    public RanksPlayerListener(Ranks instance) {
        Plugin = instance;
    }

    
    /**
     * Eight horizontal directions. Height comes from the three levels checked in onPlayerMove.
     */
    BlockFace[] faces = new BlockFace[]{
        BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST, BlockFace.NORTH_EAST, BlockFace.NORTH_WEST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_WEST,};

    // refreshes nearby [Ranks] signs (63 = sign post, 68 = wall sign)
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        Block locBlock = e.getPlayer().getLocation().getBlock();
        Block slocBlock = locBlock.getRelative(BlockFace.UP);
        Block tlocBlock = slocBlock.getRelative(BlockFace.UP);

        for (int x = 0; x
                < faces.length; x++) {
            // Scans 0 to 5 blocks out. With y = 0, every direction lands on the same block, so
            // that block is checked eight times.
            for (int y = 0; y
                    < 6; y++) {
                // At foot level only type 63 counts; the two levels above also accept 68. The
                // else-if chain edits at most one level per direction and distance.
                if (locBlock.getRelative(faces[x], y).getTypeId() == 63) {
                    editSign(locBlock, x, y);

                } else if (slocBlock.getRelative(faces[x], y).getTypeId() == 68 | slocBlock.getRelative(faces[x], y).getTypeId() == 63) {
                    editSign(slocBlock, x, y);
                } else if (tlocBlock.getRelative(faces[x], y).getTypeId() == 68 | tlocBlock.getRelative(faces[x], y).getTypeId() == 63) {
                    editSign(tlocBlock, x, y);
                }
            }
        }
    }

    /**
     * The state is cast to Sign without a test, so callers must check the type id first.
     */
    public void editSign(Block locBlock, int x, int y) {
        BlockState sBlock = locBlock.getRelative(faces[x], y
        ).getState();
        Sign sign = (Sign) sBlock;
        if (sign.getLine(0).trim().equalsIgnoreCase("[Ranks]")) {
            String name = sign.getLine(1).trim();
            sign.setLine(2, Ranks.FH.getPropKey(name, 0));
            sign.setLine(3, Ranks.FH.getPropKey(name, 1));
            // Writes the changed lines back to the block.
            sign.update();
        }
    }
}
