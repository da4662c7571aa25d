import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final  class TextReader
{
	private static java.io.InputStream inputStream;
	private static javax.microedition.io.HttpConnection connection;
	public static int endOfStream=0;
	public static int status=-1;

	// чтение строки с перекодировкой cp1251
	public static String readLine()
	{ StringBuffer buf=new StringBuffer();
		int val=0;
		boolean wait=false;
		endOfStream=0;
		try
		{ 	while((val=inputStream.read())!=-1)
			{ wait=false;
				if (val==13) break;
				// A line feed ends a line only after text has been read, so "ab\r\ncd" yields "ab"
				// and then "cd", with the leftover line feed skipped.
				if (val==10)
				{ if (buf.length()!=0) break;
					else wait=true;
				}
				if (!wait)
				{ if ((val>=192)&&(val<256)) val=val+848;
					if (val==168) val=val+857;
					else if (val==184) val=val+921;
					buf.append((char)val);
				}
			}
		}
		catch(Exception e)
		{ val=-1;
		}
		// A read that fails ends the stream like the end of the file.
		if (val==-1)
		{ if (buf.length()<=0) buf.append("[*end*]");
			endOfStream=1;
		}
		return(buf.toString());
	}
	// Открыть текстовый файл: ресурс через getResourceAsStream или загрузка по http://
 public static void open(String source)
	{ endOfStream=0;
		if (source.toLowerCase().startsWith("http://"))
		{ Thread downloadTask=new Thread(new DownloadTask(source));
			downloadTask.start();
			return;
		}
		try
		{ inputStream=NDGE.midlet.getClass().getResourceAsStream(source);
			if (inputStream==null) ReaderCanvas.instance.showNotice("Файл "+source+" не найден");
		}
		catch(Exception e)
		{ ReaderCanvas.instance.showNotice(e.toString()+'\r'+"При загрузке "+source);
		}
	}
	
 public static void close()
	{ try
		{ status=0;
			inputStream.close();
			// If closing the stream throws, the connection is not closed, because both calls share
			// one try.
			connection.close();
		}
		catch(Exception e)
		{ }
	}

 static HttpConnection setConnection(HttpConnection c)
 { connection=c;
	 return(c);
 }
 
 static InputStream setInputStream(InputStream i)
 { inputStream=i;
	 return(i);
 }

 static HttpConnection getConnection()
 { return(connection);
 }
 
}
