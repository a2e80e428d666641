// Stand-in for the host (Minecraft): net.minecraft.nbt.ListTag, an ordered list of tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    /** The key under which the binary form wraps elements of a list mixing tag types. */
    static final String WRAPPER_KEY = "";

    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }

    /** One element type per list in the binary form; a mixed list has each element wrapped in a compound. */
    @Override
    public void write(DataOutput out) throws IOException {
        byte type = list.isEmpty() ? TAG_END : list.get(0).getId();
        boolean mixed = list.stream().anyMatch(t -> t.getId() != type);
        out.writeByte(mixed ? TAG_COMPOUND : type);
        out.writeInt(list.size());
        for (Tag t : list) {
            if (mixed) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put(WRAPPER_KEY, t);
                wrapper.write(out);
            } else {
                t.write(out);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i));
        return sb.append(']').toString();
    }
}
