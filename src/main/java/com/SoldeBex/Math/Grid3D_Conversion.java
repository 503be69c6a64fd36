/*
 * Converts positions between world X/Y coordinates and a rotated, regularly binned grid whose bins
 * are labelled by inline and crossline numbers. The grid is defined by an origin, the labels at
 * that origin, label increments, bin sizes and a rotation angle. computeInternals must run after
 * any of these change, because it clamps them and caches the cosine, sine and reciprocals that
 * every conversion uses. setWorldLocation and setInlineCrossline return nothing; they write their
 * results into public cursor fields, so one instance behaves as a stateful converter and is not
 * suited to sharing between threads. A range finder turns a set of world points into min/max label
 * bounds, and parameters can be saved and loaded either as a fixed binary record or as a key/value
 * parameter file.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

public class Grid3D_Conversion implements Serializable {

    /**
     * Grid definition: the world position of label (inlineAtOrigin, crosslineAtOrigin), the label
     * step per bin, bin sizes in world units, and the inline axis angle in radians, which is what
     * Math.cos and Math.sin expect.
     */
    public double originX, originY;
    public int inlineAtOrigin, crosslineAtOrigin;
    public int inlineIncrement, crosslineIncrement;
    public double inlineBinSize, crosslineBinSize;
    public double inlineAngle;
    /**
     * Cached by computeInternals from inlineAngle; stale until that method runs.
     */
    protected double cosAngle, sinAngle;
    protected double inverseInlineIncrement, inverseCrosslineIncrement;
    protected double inverseInlineBinSize, inverseCrosslineBinSize;
    /**
     * Label bounds; setBinCounts fixes them from counts, while the range finder widens them point
     * by point.
     */
    protected int minInline, maxInline, numInline;
    protected int minCrossline, maxCrossline, numCrossline;
    /**
     * Smallest rotated-frame distances seen by the range finder, and that corner rotated back into
     * world coordinates.
     */
    public double minLocalX, minLocalY;
    public double minWorldY, minWorldX;

    public double inlineAngle() {
        return this.inlineAngle;
    }

    /**
     * Recomputes the trig cache, which also resets the range finder because it passes true.
     */
    public void setInlineAngle(final double inlineAngle) {
        this.inlineAngle = inlineAngle;
        this.computeInternals(true);
    }

    /**
     * Only stored, because no cached value depends on the origin labels.
     */
    public void setInlineAtOrigin(final int inlineAtOrigin) {
        this.inlineAtOrigin = inlineAtOrigin;
    }

    public int inlineAtOrigin() {
        return this.inlineAtOrigin;
    }

    public void setCrosslineAtOrigin(final int crosslineAtOrigin) {
        this.crosslineAtOrigin = crosslineAtOrigin;
    }

    public int crosslineAtOrigin() {
        return this.crosslineAtOrigin;
    }

    public int crosslineIncrement() {
        return this.crosslineIncrement;
    }

    public int inlineIncrement() {
        return this.inlineIncrement;
    }

    /**
     * Bounds start at 0, so the largest label is count - 1; a count of 0 gives max -1, and
     * numInline() then reports 0.
     */
    public void setBinCounts(final int numInline, final int numCrossline) {
        this.minInline = 0;
        this.minCrossline = 0;
        this.numInline = numInline;
        this.numCrossline = numCrossline;
        this.maxInline = this.minInline + this.numInline - 1;
        this.maxCrossline = this.minCrossline + this.numCrossline - 1;
    }

    public int inlineMin() {
        return this.minInline;
    }

    public int inlineMax() {
        return this.maxInline;
    }

    public int crosslineMin() {
        return this.minCrossline;
    }

    public int crosslineMax() {
        return this.maxCrossline;
    }

    /**
     * Mins start at the largest value and maxes at the smallest, so the first added point sets
     * both; until a point arrives, max < min and numInline()/numCrossline() return 0.
     */
    public void prepareRangeFinder() {
        this.minLocalY = (this.minLocalX = Double.MAX_VALUE);
        this.minInline = Integer.MAX_VALUE;
        this.maxInline = Integer.MIN_VALUE;
        this.minCrossline = Integer.MAX_VALUE;
        this.maxCrossline = Integer.MIN_VALUE;
    }

    /**
     * Snaps the point to its nearest bin through setWorldLocation and widens the bounds with the
     * resulting labels. The unrounded local distances feed the minimum local corner. That corner
     * is rotated back to world coordinates with the same matrix used by setInlineCrossline.
     */
    public void addToRangeFinder(final double worldX, final double worldY) {
        this.setWorldLocation(worldX, worldY);
        this.minInline = Math.min(this.minInline, this.inlineAt);
        this.maxInline = Math.max(this.maxInline, this.inlineAt);
        this.minCrossline = Math.min(this.minCrossline, this.crosslineAt);
        this.maxCrossline = Math.max(this.maxCrossline, this.crosslineAt);
        this.minLocalX = Math.min(this.minLocalX, this.localInlineDistance);
        this.minLocalY = Math.min(this.minLocalY, this.localCrosslineDistance);
        this.minWorldX = this.originX + this.cosAngle * this.minLocalX - this.sinAngle * this.minLocalY;
        this.minWorldY = this.originY + this.cosAngle * this.minLocalY + this.sinAngle * this.minLocalX;
        if (ExceptionMonitor.getFlags() != null) {
            setTag("");
        }
    }

    /**
     * Adds the four corners of a square of side 2 * halfWidth centred on the point, so any bin
     * touched by the square's corners is included in the range.
     */
    public void addToRangeFinder(final double worldX, final double worldY, final double halfWidth) {
        this.addToRangeFinder(worldX - halfWidth, worldY - halfWidth);
        this.addToRangeFinder(worldX - halfWidth, worldY + halfWidth);
        this.addToRangeFinder(worldX + halfWidth, worldY - halfWidth);
        this.addToRangeFinder(worldX + halfWidth, worldY + halfWidth);
    }

    /**
     * Computed from the current bounds, unlike getNumInline(), which returns the count stored by
     * setBinCounts.
     */
    public int numInline() {
        if (this.maxInline < this.minInline) {
            return 0;
        }
        return this.maxInline - this.minInline + 1;
    }

    public int numCrossline() {
        if (this.maxCrossline < this.minCrossline) {
            return 0;
        }
        return this.maxCrossline - this.minCrossline + 1;
    }

    /**
     * The 0.0 cos/sin values are overwritten by computeInternals, which sets them to 1 and 0 for
     * the zero angle.
     */
    public Grid3D_Conversion() {
        this.originX = 0.0;
        this.originY = 0.0;
        this.inlineAtOrigin = 0;
        this.crosslineAtOrigin = 0;
        this.inlineIncrement = 1;
        this.crosslineIncrement = 1;
        this.inlineBinSize = 25.0;
        this.crosslineBinSize = 25.0;
        this.inlineAngle = 0.0;
        this.cosAngle = 0.0;
        this.sinAngle = 0.0;
        this.inverseInlineIncrement = 1.0;
        this.inverseCrosslineIncrement = 1.0;
        this.inverseInlineBinSize = 1.0;
        this.inverseCrosslineBinSize = 1.0;
        this.computeInternals(true);
        this.prepareRangeFinder();
    }

    /**
     * Fields are first reset to the defaults and then overwritten with the arguments;
     * computeInternals then clamps increments to at least 1 and bin sizes to at least 10.
     */
    public Grid3D_Conversion(final double originX, final double originY, final int inlineAtOrigin, final int crosslineAtOrigin, final int inlineIncrement, final int crosslineIncrement, final double inlineBinSize, final double crosslineBinSize, final double inlineAngle) {
        final String currentTag = getTag();
        this.originX = 0.0;
        this.originY = 0.0;
        this.inlineAtOrigin = 0;
        this.crosslineAtOrigin = 0;
        this.inlineIncrement = 1;
        this.crosslineIncrement = 1;
        this.inlineBinSize = 25.0;
        this.crosslineBinSize = 25.0;
        this.inlineAngle = 0.0;
        this.cosAngle = 0.0;
        this.sinAngle = 0.0;
        this.inverseInlineIncrement = 1.0;
        this.inverseCrosslineIncrement = 1.0;
        this.inverseInlineBinSize = 1.0;
        this.inverseCrosslineBinSize = 1.0;
        this.originX = originX;
        this.originY = originY;
        this.inlineAtOrigin = inlineAtOrigin;
        this.crosslineAtOrigin = crosslineAtOrigin;
        this.inlineIncrement = inlineIncrement;
        this.crosslineIncrement = crosslineIncrement;
        this.inlineBinSize = inlineBinSize;
        this.crosslineBinSize = crosslineBinSize;
        this.inlineAngle = inlineAngle;
        this.computeInternals(true);
        this.prepareRangeFinder();
        if (currentTag == null) {
            ExceptionMonitor.setFlags(new int[1]);
        }
    }

    @Override
    public Grid3D_Conversion clone() {
        // Builds a fresh default object and copies only the nine grid parameters; the cursor
        // fields and range bounds are not carried over, and computeInternals(true) resets the
        // clone's range.
        final Grid3D_Conversion cln = new Grid3D_Conversion();
        cln.originX = this.originX;
        cln.originY = this.originY;
        cln.inlineAtOrigin = this.inlineAtOrigin;
        cln.crosslineAtOrigin = this.crosslineAtOrigin;
        cln.inlineIncrement = this.inlineIncrement;
        cln.crosslineIncrement = this.crosslineIncrement;
        cln.inlineBinSize = this.inlineBinSize;
        cln.crosslineBinSize = this.crosslineBinSize;
        cln.inlineAngle = this.inlineAngle;
        cln.computeInternals(true);
        return cln;
    }

    public void setBinSize(final double inlineBinSize, final double crosslineBinSize) {
        this.inlineBinSize = inlineBinSize;
        this.crosslineBinSize = crosslineBinSize;
        this.computeInternals(true);
    }

    public double crosslineBinSize() {
        return this.crosslineBinSize;
    }

    public double inlineBinSize() {
        return this.inlineBinSize;
    }

    public void setOrigin(final double originX, final double originY) {
        this.originX = originX;
        this.originY = originY;
        this.computeInternals(true);
    }

    public double originX() {
        return this.originX;
    }

    public double originY() {
        return this.originY;
    }

    /**
     * Reads the binary layout written by save(RandomAccessFile): a marker int, a version int, four
     * ints (origin labels, then increments) and five doubles (origin X/Y, bin sizes, angle). A
     * wrong marker or any version other than 1000 raises an exception, which is recorded in
     * ExceptionMonitor and rethrown to the caller.
     */
    public void read(final RandomAccessFile raFile) throws Exception {
        final String currentTag = getTag();
        try {
            final int magic = raFile.readInt();
            try {
                if (1000923 != magic) {
                    throw new Exception(strings[19]);
                }
            } catch (Exception aE) {
                throw wrapException(aE);
            }
            final int version = raFile.readInt();
            try {
                if (version == 1000) {
                    this.inlineAtOrigin = raFile.readInt();
                    this.crosslineAtOrigin = raFile.readInt();
                    this.inlineIncrement = raFile.readInt();
                    this.crosslineIncrement = raFile.readInt();
                    this.originX = raFile.readDouble();
                    this.originY = raFile.readDouble();
                    this.inlineBinSize = raFile.readDouble();
                    this.crosslineBinSize = raFile.readDouble();
                    this.inlineAngle = raFile.readDouble();
                    // Needed so the cached trig and reciprocals match the values just read; it
                    // also clamps them and resets the range.
                    this.computeInternals(true);
                    if (currentTag != null) {
                        return;
                    }
                }
                throw new Exception(strings[11]);
            } catch (Exception aE) {
                throw wrapException(aE);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Writes the record in the order read(RandomAccessFile) expects, so both methods must change
     * together. Failures are recorded in ExceptionMonitor and not passed to the caller.
     */
    public void save(final RandomAccessFile raFile) {
        try {
            // File marker and format version
            int magic = 1000923;
            int version = 1000;
            try {
                raFile.writeInt(magic);
                raFile.writeInt(version);
                if (version == 1000) {
                    raFile.writeInt(this.inlineAtOrigin);
                    raFile.writeInt(this.crosslineAtOrigin);
                    raFile.writeInt(this.inlineIncrement);
                    raFile.writeInt(this.crosslineIncrement);
                    raFile.writeDouble(this.originX);
                    raFile.writeDouble(this.originY);
                    raFile.writeDouble(this.inlineBinSize);
                    raFile.writeDouble(this.crosslineBinSize);
                    raFile.writeDouble(this.inlineAngle);
                }
            } catch (Exception aE) {
                throw wrapException(aE);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Stores the nine grid parameters in a ParameterTree under keys from the string table and
     * saves it to the named file; errors are only recorded.
     */
    public void save(final String fileName) {
        try {
            final ParameterTree pt = new ParameterTree();
            pt.int_put(strings[10], this.inlineAtOrigin);
            pt.int_put(strings[7], this.crosslineAtOrigin);
            pt.int_put(strings[20], this.inlineIncrement);
            pt.int_put(strings[6], this.crosslineIncrement);
            pt.double_put(strings[3], this.originX);
            pt.double_put(strings[8], this.originY);
            pt.double_put(strings[4], this.inlineBinSize);
            pt.double_put(strings[13], this.crosslineBinSize);
            pt.double_put(strings[15], this.inlineAngle);
            pt.save(fileName);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Missing keys fall back to 0. computeInternals then raises the increments to 1 and the bin
     * sizes to 10, so an empty file yields a grid with 10-unit bins and no rotation.
     */
    public void read(final String fileName) {
        try {
            final ParameterTree pt = new ParameterTree();
            pt.read(fileName);
            this.inlineAtOrigin = pt.int_get(strings[9], 0);
            this.crosslineAtOrigin = pt.int_get(strings[5], 0);
            this.inlineIncrement = pt.int_get(strings[17], 0);
            this.crosslineIncrement = pt.int_get(strings[12], 0);
            this.originX = pt.double_get(strings[18], 0.0);
            this.originY = pt.double_get(strings[14], 0.0);
            this.inlineBinSize = pt.double_get(strings[16], 0.0);
            this.crosslineBinSize = pt.double_get(strings[1], 0.0);
            this.inlineAngle = pt.double_get(strings[2], 0.0);
            this.computeInternals(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Clamping the increments to at least 1 keeps the reciprocals and the integer divisions in
     * setInlineCrossline finite. For example, an increment of 0 becomes 1, and a bin size of 5
     * becomes 10, giving a reciprocal of 0.1. Pass false to keep the current range bounds.
     */
    public void computeInternals(final boolean prepareRangeFinder) {
        try {
            this.inlineIncrement = Math.max(this.inlineIncrement, 1);
            this.inverseInlineIncrement = 1.0 / this.inlineIncrement;
            this.crosslineIncrement = Math.max(this.crosslineIncrement, 1);
            this.inverseCrosslineIncrement = 1.0 / this.crosslineIncrement;
            this.cosAngle = Math.cos(this.inlineAngle);
            this.sinAngle = Math.sin(this.inlineAngle);
            this.inlineBinSize = Math.max(10.0, this.inlineBinSize);
            this.crosslineBinSize = Math.max(10.0, this.crosslineBinSize);
            this.inverseInlineBinSize = 1.0 / this.inlineBinSize;
            this.inverseCrosslineBinSize = 1.0 / this.crosslineBinSize;
            if (prepareRangeFinder) {
                this.prepareRangeFinder();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Rotates the offset from the origin by minus inlineAngle into the grid frame, rounds to the
     * nearest bin index, and converts to labels. Example with angle 0, origin (1000, 2000),
     * 25-unit bins, inline origin 100 step 2, crossline origin 500 step 1: world (1050, 2025)
     * gives local (50, 25), indices (2, 1) and labels (104, 501). The FromMin fields measure
     * labels from the current minimum bounds.
     */
    public void setWorldLocation(final double worldX, final double worldY) {
        try {
            this.worldX = worldX;
            this.worldY = worldY;
            final double x = this.worldX - this.originX;
            final double y = this.worldY - this.originY;
            this.localCrosslineDistance = this.cosAngle * y - this.sinAngle * x;
            this.localInlineDistance = this.cosAngle * x + this.sinAngle * y;
            this.inlineIndex = (int) Math.round(this.localInlineDistance * this.inverseInlineBinSize);
            this.crosslineIndex = (int) Math.round(this.localCrosslineDistance * this.inverseCrosslineBinSize);
            this.inlineAt = this.inlineAtOrigin + this.inlineIncrement * this.inlineIndex;
            this.crosslineAt = this.crosslineAtOrigin + this.crosslineIncrement * this.crosslineIndex;
            this.inlineFromMin = this.inlineAt - this.minInline;
            this.crosslineFromMin = this.crosslineAt - this.minCrossline;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Inverse of setWorldLocation for exact labels. Integer division truncates toward zero, so an
     * off-step label maps to the nearer index toward the origin: inline 105 with origin 100 and
     * step 2 gives index 2 and distance 50. The FromMin fields are not updated here.
     */
    public void setInlineCrossline(final int inlineAt, final int crosslineAt) {
        try {
            this.inlineAt = inlineAt;
            this.crosslineAt = crosslineAt;
            this.inlineIndex = (this.inlineAt - this.inlineAtOrigin) / this.inlineIncrement;
            this.crosslineIndex = (this.crosslineAt - this.crosslineAtOrigin) / this.crosslineIncrement;
            this.localInlineDistance = this.inlineIndex * this.inlineBinSize;
            this.localCrosslineDistance = this.crosslineIndex * this.crosslineBinSize;
            this.worldX = this.originX + this.localInlineDistance * this.cosAngle - this.localCrosslineDistance * this.sinAngle;
            this.worldY = this.originY + this.localInlineDistance * this.sinAngle + this.localCrosslineDistance * this.cosAngle;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Accepts fractional labels and divides by the increment without rounding, so positions
     * between bin centres are interpolated. This also overwrites the public local distance fields.
     */
    public double getWorldY(final double inline, final double crossline) {
        try {
            this.localInlineDistance = (inline - this.inlineAtOrigin) * this.inverseInlineIncrement * this.inlineBinSize;
            this.localCrosslineDistance = (crossline - this.crosslineAtOrigin) * this.inverseCrosslineIncrement * this.crosslineBinSize;
            return this.originY + this.cosAngle * this.localCrosslineDistance + this.sinAngle * this.localInlineDistance;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0.0;
        }
    }

    /**
     * Same local distances as getWorldY, projected onto world X; calling both for one point
     * repeats that work.
     */
    public double getWorldX(final double inline, final double crossline) {
        try {
            this.localInlineDistance = (inline - this.inlineAtOrigin) * this.inverseInlineIncrement * this.inlineBinSize;
            this.localCrosslineDistance = (crossline - this.crosslineAtOrigin) * this.inverseCrosslineIncrement * this.crosslineBinSize;
            return this.originX + this.cosAngle * this.localInlineDistance - this.sinAngle * this.localCrosslineDistance;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0.0;
        }
    }

    public int getMinInline() {
        return this.minInline;
    }

    public int getMinCrossline() {
        return this.minCrossline;
    }

    public int getMaxInline() {
        return this.maxInline;
    }

    public int getMaxCrossline() {
        return this.maxCrossline;
    }

    public int getCrosslineIncrement() {
        return this.crosslineIncrement;
    }

    public int getInlineIncrement() {
        return this.inlineIncrement;
    }

    /**
     * Returns the count stored by setBinCounts, which can differ from the count that numInline()
     * derives from the bounds.
     */
    public int getNumInline() {
        return this.numInline;
    }

    public int getNumCrossline() {
        return this.numCrossline;
    }

    /**
     * Resets the range finder and adds each point as a square of half-width halfWidth through
     * addToRangeFinder, so the bounds cover only the points given here.
     */
    public void setGridRangeFromPoints(final List<Point2D.Double> points, final double halfWidth)
            throws Exception {
        final String currentTag = getTag();
        try {
            final int cnt = points.size();
            this.prepareRangeFinder();
            int n = 0;
            while (n < cnt) {
                final Point2D.Double point = points.get(n);
                final double x = point.x;
                final double y = point.y;
                try {
                    this.addToRangeFinder(x, y, halfWidth);
                    ++n;
                    if (currentTag == null) {
                        return;
                    }
                    if (currentTag != null) {
                        continue;
                    }
                } catch (Exception aE) {
                    throw wrapException(aE);
                }
            }
        } catch (Exception aE2) {
            throw aE2;
        }
    }

    /**
     * Parameter-file keys, each taken from a fixed slot of the string table filled in the static
     * initializer.
     */
    public static final String spareKey;
    public static final String originXKey;
    public static final String originYKey;
    public static final String inlineAtOriginKey;
    public static final String crosslineAtOriginKey;
    public static final String inlineIncrementKey;
    public static final String crosslineIncrementKey;
    public static final String inlineBinSizeKey;
    public static final String crosslineBinSizeKey;
    public static final String inlineAngleKey;
    /**
     * Cursor fields written by the conversion methods; each call replaces the previous result.
     */
    public double worldX, worldY;
    public double localInlineDistance, localCrosslineDistance;
    public int inlineIndex, crosslineIndex;
    public int inlineAt, crosslineAt;
    public int inlineFromMin, crosslineFromMin;
    private static String tag;

    public static void setTag(final String value) {
        tag = value;
    }

    public static String getTag() {
        return tag;
    }

    /**
     * Returns its argument unchanged, so callers rethrow the original exception.
     */
    private static Exception wrapException(final Exception e) {
        return e;
    }

    static {
        // Decodes the string table holding the parameter keys and error messages
        final String[] decoded = new String[21]; java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        int chunkLength = 20;
        setTag("");
        int pos = -1;
        outer:
        while (encoded.length() > 0) {
            int key = 123;
            ++pos;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; ++j) {
                    final int r = j % 7;
                    chars[j] ^= (char) (key ^ ((r != 0) ? ((r != 1) ? ((r != 2) ? ((r == 3) ? 107 : ((r == 4) ? 122 : ((r == 5) ? 84 : 27))) : 17) : 60) : 126));
                }
                final String string = new String(chars).intern();
                switch (mode) {
                    case 0: {
                        decoded[count++] = string;
                        if ((pos += chunkLength) >= length) {
                            break outer;
                        }
                        chunkLength = encoded.charAt(pos);
                        break;
                    }
                    default: {
                        decoded[count++] = string;
                        if ((pos += chunkLength) < length) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        length = "".length();
                        chunkLength = 16;
                        pos = -1;
                        break;
                    }
                }
                key = 12;
                ++pos;
                chunk = encoded.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
        // The table is kept whole because the save and read methods index it directly rather than
        // through the named key fields.
        strings = decoded;
        crosslineIncrementKey = decoded[6];
        originYKey = decoded[8];
        originXKey = decoded[3];
        spareKey = decoded[0];
        inlineAngleKey = decoded[15];
        inlineIncrementKey = decoded[20];
        crosslineBinSizeKey = decoded[13];
        crosslineAtOriginKey = decoded[7];
        inlineAtOriginKey = decoded[10];
        inlineBinSizeKey = decoded[4];
    }

    private static final String[] strings;

}
