/*
 * Maps world coordinates into a rotated, binned local grid and records the extent of points in
 * that grid. Origin, bin sizes and angle are the inputs; computeInternals derives cosine, sine and
 * reciprocal bin sizes from them, and each setter and reader calls it after changing them.
 * setWorldLocation leaves its results in the public worldX/Y, localX/Y and binIndexX/Y fields,
 * which addToRangeFinder reads at once to grow rangeX and rangeY. The geometry is stored either as
 * a fixed binary record in a RandomAccessFile or as named doubles in a ParameterTree file.
 */
package com.SoldeBex.Data.Model;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

public class Model2D {
	
	public double originX;
	public double originY;
	
	public double binSizeX;
	public double binSizeY;
	public double angle;  //radians
	protected double invBinSizeX;
	protected double invBinSizeY;
	protected double cosAngle;
	protected double sinAngle;
	
	public Range_Double	rangeX;
	public Range_Double	rangeY;
	
	/**
	 * Defaults to a 25 by 25 bin at angle 0; computeInternals(true) replaces the zero cosine and
	 * sine placeholders with cos 0 = 1 and sin 0 = 0.
	 */
	public Model2D() {
		originX = originY = 0;
		binSizeX = binSizeY = 25;
		angle = 0;
		
		cosAngle = sinAngle = 0;
		invBinSizeX = invBinSizeY = 1/binSizeX;
		
		rangeX = new Range_Double();
		rangeY = new Range_Double();
		
		computeInternals(true);
		prepareRangeFinder();
	}
	
	public void prepareRangeFinder() {
		rangeX.clearRange();
		rangeY.clearRange();
		return;
	}
	
	/**
	 * Overwrites the shared hit-test fields with this point, so an earlier setWorldLocation result
	 * is lost; errors are printed here rather than sent to ExceptionMonitor.
	 */
	public void addToRangeFinder(double x, double y) {
		try{
		setWorldLocation(x ,y);
		rangeX.expandRange(localX);
		rangeY.expandRange(localY);
		}catch(Exception e){e.printStackTrace();}
		return;
	}
	
	/**
	 * Adds the four corners of the square of half-width radius around the point in world space;
	 * with a nonzero angle each corner is rotated separately before widening the local ranges.
	 */
	public void addToRangeFinder(double x, double y, double radius) {
		addToRangeFinder(x - radius, y - radius);
		addToRangeFinder(x - radius, y + radius);
		addToRangeFinder(x + radius, y - radius);
		addToRangeFinder(x + radius, y + radius);
		return;
	}
	
	@Override
	public Model2D clone() {
		// Only the five inputs are copied, and computeInternals(true) clears the ranges, so the
		// copy starts with empty rangeX and rangeY.
		Model2D other = new Model2D();
		other.originX = originX;
		other.originY = originY;
		other.binSizeX = binSizeX;
		other.binSizeY = binSizeY;
		other.angle = angle;
		other.computeInternals(true);
		return other;
	}

	public double angle() { return angle; }
	public void setAngle(double angle) { this.angle = angle; computeInternals(true); }

	public void setBinSize(double ddx, double ddy) {binSizeX = ddx; binSizeY = ddy; computeInternals(true);}
	public double binSizeY() { return binSizeY; }
	public double binSizeX() { return binSizeX; }

	public void setOrigin(double ox, double oy) {originX = ox; originY = oy; computeInternals(true);}
	public double originX() { return originX; }
	public double originY() { return originY; }
	
    
	
	//******************************************************************************************
	//* Input/Ouput data
	//******************************************************************************************
    public static final String headerKey;
	public static final String originXKey;
	public static final String originYKey;
	public static final String binSizeXKey;
	public static final String binSizeYKey;
	public static final String angleKey;
	
	/**
	 * Expects the int marker 1000923, the version 1000, then five doubles (origin X, origin Y, bin
	 * X, bin Y, angle), 48 bytes in all; any mismatch or read error is logged and rethrown to the
	 * caller.
	 */
	public void read(RandomAccessFile file) throws Exception {
		String flags[] = Model3D_CoordinateConversion.getFlags();
		try {
			int control = file.readInt();
			if(1000923 != control) throw new Exception(texts[7]);
			
			int fileVersion = file.readInt();
			if(fileVersion == 1000) {
				//current file format version
				originX = file.readDouble();
				originY = file.readDouble();
				
				binSizeX = file.readDouble();
				binSizeY = file.readDouble();
				
				angle = file.readDouble();
			}
			else throw new Exception(texts[5]);
			
			computeInternals(true);

		}catch(Exception e) {ExceptionMonitor.add(e); throw e;}
		return;
	}
	
	/**
	 * Writes the same 48-byte layout at the file's current pointer; failures are only logged, so
	 * the caller cannot tell a partial write.
	 */
	public void save(RandomAccessFile file) {

		try {
			//file signature
			int fileVersion = 1000;
			int control = 1000923;
			file.writeInt(control);
			file.writeInt(fileVersion);
			
			if(fileVersion == 1000) {
				//current file format version
				file.writeDouble(originX);
				file.writeDouble(originY);
				
				file.writeDouble(binSizeX);
				file.writeDouble(binSizeY);
				
				file.writeDouble(angle); 
			}
			
		}catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	//uses ParameterTree
	
	public void save(String fileName) {

		try {

			ParameterTree tree = new ParameterTree();
			
			tree.double_put(texts[1], originX);
			tree.double_put(texts[9], originY);
			
			tree.double_put(texts[11], binSizeX);
			tree.double_put(texts[10], binSizeY);
			
			tree.double_put(texts[4], angle);
			tree.save(fileName);
			
		}catch(Exception e) {ExceptionMonitor.add(e);}
		
	}
	
	/**
	 * Each missing key reads as 0; a zero bin size makes 1/binSize infinite in computeInternals
	 * rather than throwing.
	 */
	public void read(String fileName) {
		
		try {

			ParameterTree tree = new ParameterTree();
			tree.read(fileName);
			
			originX = tree.double_get(originXKey, 0.);
			originY = tree.double_get(originYKey, 0.);
			
			binSizeX = tree.double_get(binSizeXKey, 0.);
			binSizeY = tree.double_get(binSizeYKey, 0.);
			
			angle = tree.double_get(angleKey, 0.);
			computeInternals(true);
			
		}catch(Exception e) {ExceptionMonitor.add(e);}
		
	}
	
	//******************************************************************************************
	//* Computes internal fields that depend on user entered data.
	//******************************************************************************************
	public void computeInternals(boolean initializeRangeFinder) {
		try {
			cosAngle = Math.cos(angle);
			sinAngle = Math.sin(angle);
			invBinSizeX = 1/binSizeX;
			invBinSizeY = 1/binSizeY;
			if(initializeRangeFinder) prepareRangeFinder();
		}catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	//******************************************************************************************
	//* Hit tester support.
	//******************************************************************************************
	public double 	worldX;
	public double 	worldY;
	public double	localX;
	public double	localY;
	public int		binIndexX;
	public int		binIndexY;
	
	public void setWorldLocation(double x, double y) {
		try {
			worldX = x;
			worldY = y;
			double dx = (worldX - originX);
			double dy = (worldY - originY);
			// Rotates the offset by minus the angle: with angle π/2, dx = 10 and dy = 0 give
			// localX = 0 and localY = -10.
			localY = dy * cosAngle - dx * sinAngle;
			localX = dy * sinAngle + dx * cosAngle;
			
			// Math.round rounds halves up, so bin i holds local values from (i - 0.5) to (i + 0.5)
			// bin sizes; localX 37.5 with bin size 25 gives 1.5, which rounds to 2.
			binIndexX = (int)Math.round(localX * invBinSizeX);
			binIndexY = (int)Math.round(localY * invBinSizeY);
		}catch(Exception e) {ExceptionMonitor.add(e);}
	}
	
	private final static String texts[];
	
	static {
		// Both sources write into one array: the second call starts at the index the first
		// returns, and the public keys then take fixed entries from it.
		String[] decoded = new String[13]; java.util.Arrays.fill(decoded, "");
		int count = decodeTexts("", 20, 2, decoded, 0);
		decodeTexts("", 8, 47, decoded, count);
		texts = decoded;
		
		headerKey = texts[0];
		originXKey = texts[12];
		originYKey = texts[6];
		binSizeXKey = texts[3];
		binSizeYKey = texts[2];
		angleKey = texts[8];
	}
	
	// Decodes the chunks of "source" into "target" starting at "index" and returns the next free index.
	// Every chunk after the first one is preceded by a character holding its length.
	private static int decodeTexts(String source, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// The last chunk is cut at the end of the source, so it may be shorter than its length
			// says.
			char[] chars = source.substring(pos, Math.min(pos + length, source.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				// Each character is XORed with the key combined with a mask that depends on its
				// position in the chunk.
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= source.length()) {
				return index;
			}
			length = source.charAt(pos);
			pos++;
		}
	}
	
	// XOR mask for the character at position "k" of a chunk
	private static int mask(int k) {
		switch (k % 7) {
			case 0: return 38;
			case 1: return 2;
			case 2: return 116;
			case 3: return 35;
			case 4: return 15;
			case 5: return 81;
			default: return 120;
		}
	}

}
