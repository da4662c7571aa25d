/*
 * Loads one sound resource at a time into a single shared static player, picking the audio content
 * type from the file extension. The play, stop, close and media-time methods all act on that
 * player, so loadMusic must run first; they ignore errors rather than report them. The rest is
 * image helpers that work on ARGB pixel arrays: nearest-neighbour scaling, darkening, alpha
 * rectangle fills and image loading. Load failures show a notice through ReaderCanvas.instance.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final  class MediaUtil
{
	/* Проигрыватель */
	private static Player player;
	// Экземпляр для управления звуком 
	private static VolumeControl volumeControl;

	public static void loadMusic(String source)
	{ 
	try
	{
		// An unknown extension leaves this empty, so the content type is just "audio/".
		String suff="";
		if (source.trim().endsWith(".mid")) suff="midi";
		if (source.trim().endsWith(".wav")) suff="x-wav";
		if (source.trim().endsWith(".amr")) suff="amr";
		if (source.trim().endsWith(".mp3")) suff="mpeg";
		// For example, "theme.mid" is read from "/snd/theme.mid" and gets the type "audio/midi".
		java.io.InputStream inputStream=NDGE.midlet.getClass().getResourceAsStream("/snd/"+source);
		if (inputStream==null)
		{ ReaderCanvas.instance.showNotice("Файл "+source+" не найден");
			return;
		}
		player=Manager.createPlayer(inputStream,"audio/"+suff);
		// The player is realized before the volume control is requested, because MMAPI players
		// expose their controls once realized.
		player.realize();
		volumeControl=(VolumeControl)player.getControl("VolumeControl");
		if (volumeControl!=null)
		{ volumeControl.setLevel(100);
		}
		player.prefetch();
		// A loop count of -1 repeats the track without end until stopMusic or closeMusic is
		// called.
		player.setLoopCount(-1);
	}
	catch(Exception e)
		{ ReaderCanvas.instance.showNotice(e.toString()+'\r'+"При загрузке "+source);
		}
	}
	
	public static void playMusic()
	{ try
		{ player.start();
		}
		catch(Exception e)
		{ return;
		}
	}
	
	/**
	 * Unlike the neighbouring methods, this catches only MediaException.
	 */
	public static void stopMusic()
	{ try
		{ player.stop();
		}
		catch(MediaException e)
		{ return;
		}
	}
	
	public static void closeMusic()
	{ try
		{ player.close();
		}
		catch(Exception e)
		{ return;
		}
	}
	
	public static void setMediaTime(long time)
	{ try
		{player.setMediaTime(time);
		}
		catch(Exception e)
		{ return;
		}
	}
	
	/**
	 * Returns -1 when the query throws, for example when no music is loaded.
	 */
	public static long getMediaTime()
	{ long time=-1;
		try
		{time=player.getMediaTime();
		}
		catch(Exception e)
		{ return(-1);
		}
		return(time);
	}
	

	// Масштабирование массива пикселей методом ближайшего соседа
	private static int[] scalePixels(int[] original, int from_w, int from_h, int to_w, int to_h)
	{ int[] scaled = new int[to_w * to_h];
		// Any exception leaves the remaining entries at zero, which is fully transparent once the
		// image is built with alpha.
		try
		{ int y = 0;
			while (y < to_h)
			{ int ind_Y = (y * from_h / to_h);
					int x = 0;
					while(x < to_w)
					{ int ind_X = (x * from_w / to_w);
						scaled[(y * to_w) + x] = original[(ind_Y * from_w) + ind_X];
						x++;
					}
				y++;
			}
		}
		catch (Exception ex)
		{  }
		return scaled;
	}
	
	public static Image scaleImage(Image originalImage, int newWidth, int newHeight)
	{ int[] pixels = new int[originalImage.getWidth() * originalImage.getHeight()];
		// The scan length equals the width, so the rows are packed with no gaps.
		originalImage.getRGB(pixels, 0, originalImage.getWidth(), 0, 0, originalImage.getWidth(), originalImage.getHeight());
		int[] pixelsScaled = scalePixels(pixels, originalImage.getWidth(), originalImage.getHeight(), newWidth, newHeight);
		Image scaledImage = Image.createRGBImage(pixelsScaled, newWidth, newHeight, true);
		System.gc();
		return scaledImage;
	}
	
	// затемнение: вычитает k из каждого канала цвета
	public static Image darken(Image originalImage,int k)
	{ 	int[] pixels = new int[originalImage.getWidth() * originalImage.getHeight()];
		originalImage.getRGB(pixels, 0, originalImage.getWidth(), 0, 0, originalImage.getWidth(), originalImage.getHeight());
		int i;
		for(i=0;i<pixels.length;i++)
		{ 	int alpha=(pixels[i]>>>24);
				int r=((pixels[i]>>16)&0xFF);
				int g=((pixels[i]>>8)&0xFF);
				int b=(pixels[i]&0xFF);
				// For example, r=10 with k=30 gives -20, which is clamped to 0. A negative k
				// brightens instead, capped at 255.
				r=r-k;
				if (r>255) r=255;
				if (r<0) r=0;
				g=g-k;
				if (g>255) g=255;
				if (g<0) g=0;
				b=b-k;
				if (b>255) b=255;
				if (b<0) b=0;
				pixels[i]=(alpha<<24)|(r<<16)|(g<<8)|b;
			}
		return Image.createRGBImage(pixels,originalImage.getWidth(),originalImage.getHeight(),true);
	}
	
	// заливка прямоугольника цветом с альфа-каналом
	public static void fillAlphaRect(Graphics g,int x,int y,int width,int height,int color)
	{ 
		// The top byte of color is alpha, because drawRGB is called with alpha processing on.
		int[] pixels = new int[width*height];
		int i;
		for(i=0;i<pixels.length;i++) pixels[i]=color;
	  g.drawRGB(pixels,0,width,x,y,width,height,true);
	}


/** Загрузчик изображений */
	public static Image loadImage(String source)
	{ Image image;
		try
		{ image=Image.createImage(source);
		}
		catch (Exception e)
		{ image=Image.createImage(1,1);
			ReaderCanvas.instance.showNotice(e.toString()+'\r'+"При загрузке "+source);
		}
		return image;
	}
}
