/*
 * Keeps an ordered list of property slots, each holding a Packet, a flag, a long value and an
 * optional mask function, along with an owning program context and a message state. addProperty
 * adds slots; getAt reads the head slot in place, and removeHead takes it off the list. Both copy
 * the packet out and return the flag and value through boxes. Status is a long where negative
 * means failure, and each step runs only while it stays non-negative.
 */
package app.codec;

import app.barcode.LongUtils;

abstract class PropertyOperation {
    ProgramContext owner = null;
    AttributeList properties = null;
    private Message2 state = null;

    public abstract long execute(IntBox parameter);

    public abstract long getLength();

    public abstract long process(Flag flag, SyncEvent[] syncEvents, SyncEvent[] syncEvents1, SyncEvent[] syncEvents2);

    public abstract long insert(Message2 message, Flag flag, Message2[] message1);

    public abstract int getArity();

    public abstract long removeAll(Message2[] message);

    public abstract long append(Message2 message, Flag arrayOfFlag, Message2[] pArray);

    public abstract long getStatus();

    /**
     * One list entry; its Packet is created with the slot and receives the property through
     * PropertyCopier.copy.
     */
    static class Slot {
        private long value = 0L;
        private boolean flag = false;
        MaskFunction mask;
        private Packet property = new Packet();

        public Slot() {
        }

        public Packet getProperty() {
            return property;
        }

        public boolean isFlag() {
            return flag;
        }

        public MaskFunction getMask() {
            return mask;
        }

        public long getValue() {
            return value;
        }

        public void setFlag(boolean arrayOfFlag) {
            flag = arrayOfFlag;
        }

        public void setMask(MaskFunction d) {
            mask = d;
        }

        public void setValue(long c) {
            value = c;
        }
    }

    // Two running sums: low adds each value, high adds each new low
    static class Checksum {
        private char low = '\0';
        private char high = '\0';

        public Checksum() {
        }

        /**
         * Both sums wrap modulo 65536 because char is 16 bits; feeding 1 then 2 gives low 1, high
         * 1, then low 3, high 4.
         */
        public void update(char value) {
            low = (char)(low + value);
            high = (char)(high + low);
        }

        /**
         * Returns the whole 16-bit high sum, not a single byte.
         */
        public char getHighByte() {
            return high;
        }
    }
    /**
     * Builds a slot from setIt, mask and maskFunction and copies property into it. It is then
     * added at the tail when insertBefore is null or not valid, otherwise just before that
     * position; a failed copy skips the insertion.
     */
    public long addProperty(boolean setIt, Packet property, long mask, AttributeList.OperationOption insertBefore, MaskFunction maskFunction) {
        Slot pGetOrSetProperty = new Slot();

        pGetOrSetProperty.setFlag(setIt);
        pGetOrSetProperty.setValue(mask);
        pGetOrSetProperty.setMask(maskFunction);
        long status = 0L;

        if (LongUtils.isNonNegative(status)) {
            status = Diagnostics.check(PropertyCopier.copy(pGetOrSetProperty.getProperty(), property),
                    "SktUtilities.AllocateAndCopyProperty(pGetOrSetProperty.GetProperty(),pProperty)");
        }
        if (insertBefore == null || !insertBefore.isValid()) {
            if (LongUtils.isNonNegative(status)) {
                status = Diagnostics.check(properties.addTail(pGetOrSetProperty),
                        "m_InitializationProperties.AddTail(pGetOrSetProperty)");
            }
        } else if (LongUtils.isNonNegative(status)) {
            status = Diagnostics.check(properties.insertBefore(insertBefore, pGetOrSetProperty),
                    "m_InitializationProperties.InsertBefore(InsertBefore,pGetOrSetProperty)");
        }
        LongUtils.isNonNegative(status);

        return status;
    }

    public Message2 getState() {
        return state;
    }
    public AttributeList.OperationOption getHead() {
        return properties.getHead();
    }

    public  int getCount() {
        return properties.getCount();
    }
    /**
     * Zeroes the first element of each array, or returns -18 without touching any of them if one
     * is null.
     */
    public long zeroOutputs(int[] output1, int[] output2, int[] output3) {
        long status = 0L;

        if (output1 == null || output2 == null || output3 == null) {

            status = -18L;
        }
        else {
            output1[0] = 0;
            output2[0] = 0;
            output3[0] = 0;
        }
        return status;
    }
    public ProgramContext getOwner() {
        return owner;
    }

    /**
     * Reads only the head slot and leaves it in the list. A null pHasFlag or pMaskFunction gives
     * -18 and an empty list gives -6. The packet is copied into mask first, then the slot's mask
     * function, if set, may change it, and only then are the flag and value written out.
     */
    public long getAt(Flag pHasFlag, Packet mask, LongBox pMaskFunction) {
        Slot[] pGetOrSetProperty = new Slot[1];
        AttributeList.OperationOption position = properties.getHead();
        long status = 0L;

        if (pHasFlag == null || pMaskFunction == null) {
            status = -18L;
        }
        else if (!position.isValid()) {
            status = -6L;
        }
        if (LongUtils.isNonNegative(status)) {
            status = Diagnostics.check(properties.getAt(position, pGetOrSetProperty),
                    "m_InitializationProperties.GetAt(position,pGetOrSetProperty)");
        }
        if (LongUtils.isNonNegative(status)) {
            status = Diagnostics.check(PropertyCopier.copy(mask, pGetOrSetProperty[0].getProperty()),
                    "SktUtilities.AllocateAndCopyProperty(pProperty,pGetOrSetProperty[0].GetProperty())");
        }
        if (LongUtils.isNonNegative(status)) {
            if (pGetOrSetProperty[0].getMask() != null && LongUtils.isNonNegative(status)) {
                status = Diagnostics.check(pGetOrSetProperty[0].getMask().apply(this, mask),
                        "pGetOrSetProperty[0].GetPropertyMaskFunction().MaskFunction(this,pProperty)");
            }
            pHasFlag.set(pGetOrSetProperty[0].isFlag());
            pMaskFunction.set(pGetOrSetProperty[0].getValue());
        }
        return status;
    }

    /**
     * Unlinks the head slot and copies its packet into mask. pHasFlag is dereferenced without a
     * check, so it must not be null, while pMaskFunction and pMask are optional and skipped when
     * null.
     */
    public long removeHead(Flag pHasFlag, Packet mask, LongBox pMaskFunction, MaskFunction[] pMask) {
        long status;
        Slot[] pGetOrSetProperty = new Slot[1];

        status = Diagnostics.check(properties.removeHead(pGetOrSetProperty),
                "m_InitializationProperties.RemoveHead(pGetOrSetProperty)");
        if (LongUtils.isNonNegative(status)) {
            status = Diagnostics.check(PropertyCopier.copy(mask, pGetOrSetProperty[0].getProperty()),
                    "SktUtilities.AllocateAndCopyProperty(pProperty,pGetOrSetProperty[0].GetProperty())");
        }
        if (LongUtils.isNonNegative(status)) {
            pHasFlag.set(pGetOrSetProperty[0].isFlag());
            if (pMaskFunction != null) {
                pMaskFunction.set(pGetOrSetProperty[0].getValue());
            }
            if (pMask != null) {
                pMask[0] = pGetOrSetProperty[0].getMask();
            }
            pGetOrSetProperty[0] = null;
        }
        return status;
    }
    interface MaskFunction {
        public abstract long apply(PropertyOperation propertySetter, Packet property);
    }
    protected static void init(int[] resultCode) {
    }
    /**
     * Leaves properties null, so the list-based methods need the ProgramContext constructor.
     */
    public PropertyOperation() {
        owner = null;
        properties = null;
        state = null;
    }
    public PropertyOperation(ProgramContext context) {
        owner = context;
        properties = new AttributeList();
        state = null;
    }


    public void setState(Message2 value) {
        state = value;
    }
    public long readAll(long attribute) {

        char[] buffer = new char[64];
        int[] readLength = new int[1];
        // The attribute is split into 200 ms attempts: 1000 gives 5 attempts, and anything under
        // 200 gives none, so the method returns 0 without reading.
        long readAttempts = attribute / 200L;
        long readResult = 0L;

        // Retries every 200 ms until a read fails or returns data, at most attribute / 200 times
        for (long attempt = 0L; attempt < readAttempts; attempt += 1L) {
            // Resets the requested length to the buffer size before each attempt, because read
            // reports back through the same array.
            readLength[0] = 64;
            readResult = owner.read(buffer, 0, readLength);
            if (!LongUtils.isNonNegative(readResult) || readResult == 0L && readLength[0] > 0) {
                break;
            }
            Timing.sleep(200L);
        }
        return readResult;
    }

}
