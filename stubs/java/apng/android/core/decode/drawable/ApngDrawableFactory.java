// Stand-in for the APNG library's apng.android.core.decode.drawable.ApngDrawableFactory (not
// served): decodes an animated PNG into an AnimationDrawable (each frame rebuilt as a PNG, decoded
// by the platform and composed with the frame's blend and dispose rules), or a plain PNG into a
// BitmapDrawable.
package apng.android.core.decode.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import apng.android.core.error.ApngFormatException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class ApngDrawableFactory {
    private static final byte[] SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};

    public static Drawable createDrawable(Context context, InputStream input) throws ApngFormatException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = input.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        input.close();
        byte[] bytes = buffer.toByteArray();
        if (bytes.length < 8 || !Arrays.equals(Arrays.copyOf(bytes, 8), SIGNATURE)) {
            throw new ApngFormatException("not a PNG stream");
        }
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes, 8, bytes.length - 8));
        byte[] ihdr = null;
        boolean animated = false;
        int numPlays = 0;
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        List<Frame> frames = new ArrayList<Frame>();
        Frame current = null;
        boolean seenData = false;
        while (in.available() >= 12) {
            int length = in.readInt();
            byte[] typeBytes = new byte[4];
            in.readFully(typeBytes);
            String type = new String(typeBytes, "US-ASCII");
            if (length < 0 || length > in.available() - 4) {
                throw new ApngFormatException("bad chunk " + type);
            }
            byte[] data = new byte[length];
            in.readFully(data);
            in.readInt();
            if (type.equals("IHDR")) {
                ihdr = data;
            } else if (type.equals("acTL")) {
                animated = true;
                numPlays = readInt(data, 4);
            } else if (type.equals("fcTL")) {
                current = new Frame(data);
                frames.add(current);
            } else if (type.equals("IDAT")) {
                seenData = true;
                if (current != null) {
                    current.data.write(data);
                }
            } else if (type.equals("fdAT")) {
                if (current != null) {
                    current.data.write(data, 4, data.length - 4);
                }
            } else if (type.equals("IEND")) {
                break;
            } else if (!seenData && current == null) {
                writeChunk(new DataOutputStream(shared), type, data);
            }
        }
        if (ihdr == null) {
            throw new ApngFormatException("no IHDR chunk");
        }
        if (!animated || frames.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new ApngFormatException("cannot decode PNG");
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        int width = readInt(ihdr, 0);
        int height = readInt(ihdr, 4);
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        Paint clear = new Paint();
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(numPlays == 1);
        for (Frame frame : frames) {
            Bitmap image = decodeFrame(ihdr, shared.toByteArray(), frame);
            Bitmap previous = frame.disposeOp == 2 ? canvasBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
            if (frame.blendOp == 0) {
                canvas.drawRect(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height, clear);
            }
            canvas.drawBitmap(image, frame.x, frame.y, null);
            animation.addFrame(new BitmapDrawable(context.getResources(),
                    canvasBitmap.copy(Bitmap.Config.ARGB_8888, false)), frame.delayMs());
            if (frame.disposeOp == 1) {
                canvas.drawRect(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height, clear);
            } else if (previous != null) {
                canvas.drawRect(0, 0, width, height, clear);
                canvas.drawBitmap(previous, 0, 0, null);
            }
        }
        return animation;
    }

    /** Rebuilds one frame as a PNG of its own size and decodes it. */
    private static Bitmap decodeFrame(byte[] ihdr, byte[] sharedChunks, Frame frame) throws ApngFormatException, IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(SIGNATURE);
        byte[] frameHeader = ihdr.clone();
        writeInt(frameHeader, 0, frame.width);
        writeInt(frameHeader, 4, frame.height);
        writeChunk(out, "IHDR", frameHeader);
        out.write(sharedChunks);
        writeChunk(out, "IDAT", frame.data.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        byte[] bytes = png.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new ApngFormatException("cannot decode APNG frame");
        }
        return bitmap;
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    /** One fcTL frame: its region, timing, compositing rules and image data. */
    private static final class Frame {
        final int width;
        final int height;
        final int x;
        final int y;
        final int delayNum;
        final int delayDen;
        final int disposeOp;
        final int blendOp;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Frame(byte[] fctl) {
            width = readInt(fctl, 4);
            height = readInt(fctl, 8);
            x = readInt(fctl, 12);
            y = readInt(fctl, 16);
            delayNum = ((fctl[20] & 0xff) << 8) | (fctl[21] & 0xff);
            delayDen = ((fctl[22] & 0xff) << 8) | (fctl[23] & 0xff);
            disposeOp = fctl[24];
            blendOp = fctl[25];
        }

        int delayMs() {
            return delayNum * 1000 / (delayDen == 0 ? 100 : delayDen);
        }
    }
}
