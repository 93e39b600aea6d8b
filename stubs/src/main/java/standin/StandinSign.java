package standin;

import org.bukkit.DyeColor;
import org.bukkit.block.Sign;

/**
 * Stand-in server (not the game server's code): a copy of a sign's text, colour and glow;
 * update() writes them back to the block.
 */
public final class StandinSign extends StandinBlockState implements Sign {
	private final String[] lines;
	private DyeColor color;
	private boolean glowing;

	public StandinSign(StandinBlock block) {
		super(block);
		StandinWorld.Cell c = block.getWorld().cell(block.getX(), block.getY(), block.getZ());
		lines = c.lines.clone();
		color = c.color;
		glowing = c.glowing;
	}

	@Override
	public String getLine(int index) {
		return lines[index];
	}

	@Override
	public void setLine(int index, String line) {
		lines[index] = line == null ? "" : line;
	}

	@Override
	public DyeColor getColor() {
		return color;
	}

	@Override
	public void setColor(DyeColor color) {
		this.color = color;
	}

	@Override
	public boolean isGlowingText() {
		return glowing;
	}

	@Override
	public void setGlowingText(boolean glowing) {
		this.glowing = glowing;
	}

	@Override
	public boolean update() {
		super.update();
		StandinBlock b = block();
		StandinWorld.Cell c = b.getWorld().cell(b.getX(), b.getY(), b.getZ());
		c.lines = lines.clone();
		c.color = color;
		c.glowing = glowing;
		// Always true, even where Bukkit gives false because the block's type no longer matches
		// this state.
		return true;
	}
}
