package de.ixririx.plots.data;

import de.ixririx.plots.util.Base64;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.block.Banner;
import org.bukkit.block.banner.Pattern;

public final class BannerConverter extends DataConverter<Banner> {

	/**
	 * Layout: base color name, int pattern count, then one encoded pattern per entry, in the order
	 * writeTo emits them. The read patterns replace all the banner has.
	 */
	public void readFrom(DataInput in, Banner state) throws IOException {
		state.setBaseColor(DyeColor.valueOf(in.readUTF().toUpperCase()));
		int size = in.readInt();
		List<Pattern> patterns = new ArrayList<>();
		for (int i = 0; i < size; i++)
			patterns.add(Base64.stringToPattern(in.readUTF()));
		state.setPatterns(patterns);
	}

	public void writeTo(DataOutput out, Banner state) throws IOException {
		// Stored as the enum name so DyeColor.valueOf can restore it.
		out.writeUTF(state.getBaseColor().toString().toUpperCase());
		List<Pattern> list = state.getPatterns();
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			out.writeUTF(Base64.patternToString(list.get(i)));
		}
	}

}
