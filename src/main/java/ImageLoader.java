/*
 * Loads images into a static cache keyed by name strings, either one at a time from resource paths
 * or in bulk on a background timer thread. loadImage returns the cached image or creates it and
 * caches it. The bulk path first reads a ".res" bundle and decodes each image from a slice of one
 * byte array. It then cuts a ".png" sheet into 16x16 tiles. While it runs it advances the shared
 * progress bar and repaints the given canvas.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class for loading images: a file with PNG format
 * is loaded
 */
public final class ImageLoader
{
	/**
	 * Keyed by full names, so the bulk loader stores suffix + name + ".png" and a later loadImage
	 * call with that exact string gets the image without touching resources.
	 */
	private static Hashtable cache = new Hashtable();
	public static boolean loading;
	
	/**
	 * Loads an image in PNG format with the given file name
	 *
	 * @param fileName The resource path of the image.
	 * @return The PNG image.
	 */
	public static final Image loadImage(String fileName)
	{
		// A failed load is not cached, so each later call for the same missing file tries again
		// and returns null.
		Image image = (Image) cache.get(fileName);
		if (image == null)
		{
			try
			{
				image = Image.createImage(fileName);
				cache.put(fileName, image);
			}
			catch (IOException ioe)
			{
				System.out.println("Image file " + fileName + " not found!");
				ioe.printStackTrace();
			}
		}
		return image;
	}
	
	public static final void load(String suffix, String filename, Canvas parentScreen)
	{
		// Each call starts its own timer thread, and the caller returns before any image is
		// loaded. The task runs once and then cancels the timer so the thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public final void run()
			{
				ImageLoader.loadImages(suffix, filename, parentScreen);
				timer.cancel();
			}
		}, 0);
	}
	
	private static void loadImagesFromResources(String suffix, String filename, Canvas parentScreen)
	{
		ProgressBar.getInstance().value = 0;
		loading = true;
		// Sheet order: entry i is taken from column i % 6 and row i / 6 of the sheet.
		String fileNames[] = new String[] {"b01_1", "b01_2", "b01_3", "b03", "c21_1", "c21_2", "c22_1", "c22_2", "c23_1", "c23_2", "c24_1", "c24_2", "c25_1", "c25_2", "c26_1", "c26_2", "c27_1", "c27_2", "c28_1", "c28_2", "c29_1", "c29_2", "c30_1", "c30_2", "c31_1", "c31_2", "g01_1", "g01_2", "g02_1", "g02_2"};
		InputStream is = filename.getClass().getResourceAsStream(filename + ".res");
		if (is == null)
		{
			System.out.println("File " + filename + ".res" + " not found!");
			return;
		}
		DataInputStream dis = new DataInputStream(is);
		try
		{
			// Bundle layout: a short count, then for each image a short byte size and a UTF name,
			// then all image bytes back to back in the same order.
			short numImages = dis.readShort();
			short[] imageSizes = new short[numImages];
			String[] imageNames = new String[numImages];
			int totalImageDataSize = 0;
			for (int a = 0; a < numImages; a++)
			{
				imageSizes[a] = dis.readShort();
				totalImageDataSize += imageSizes[a];
				imageNames[a] = dis.readUTF();
			}
			byte[] imageData = new byte[totalImageDataSize];
			dis.readFully(imageData);
			is.close();
			int pointer = 0;
			ProgressBar.getInstance().value = 0;
			ProgressBar.getInstance().max = numImages + fileNames.length;
			for (int a = 0; a < numImages; a++)
			{
				ProgressBar.getInstance().value++;
				parentScreen.repaint();
				// Each image starts where the previous one ended; with sizes 100 and 250 the
				// second is decoded from offset 100 for 250 bytes.
				Image image = Image.createImage(imageData, pointer, imageSizes[a]);
				cache.put(suffix + imageNames[a] + ".png", image);
				pointer += imageSizes[a];
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		Image image;
		try
		{
			image = Image.createImage(filename + ".png");
		}
		catch (IOException ioe)
		{
			System.out.println("File " + filename + ".png" + " not found!");
			ioe.printStackTrace();
			return;
		}
		// Cut the sheet into 16x16 tiles, six per row
		int counter;
		for (counter = 0; counter < fileNames.length; counter++)
		{
			ProgressBar.getInstance().value++;
			parentScreen.repaint();
			int x = counter % 6;
			int y = counter / 6;
			Image newImage = Image.createImage(16, 16);
			Graphics g = newImage.getGraphics();
			// Drawing the sheet at a negative offset puts the wanted tile at the origin; counter 7
			// gives x 1 and y 1, so the sheet is drawn at (-16, -16) and pixel (16, 16) lands in
			// the new image.
			g.drawImage(image, -16 * x, -16 * y, Graphics.TOP | Graphics.LEFT);
			cache.put(suffix + fileNames[counter] + ".png", newImage);
		}
		loading = false;
		parentScreen.repaint();
	}
	
	/**
	 * Runs the bulk load on the calling thread, unlike load.
	 */
	public static final void loadImages(String suffix, String filename, Canvas parentScreen)
	{
		loadImagesFromResources(suffix, filename, parentScreen);
	}
}
