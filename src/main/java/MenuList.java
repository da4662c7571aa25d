/**
 * All state is static, so only one list exists at a time; reset must run before addItem, because
 * it creates the items array.
 */
public final  class MenuList
{
	// Параметры
	private static int x,y;
	private static int width,height;
	private static int itemHeight;
	private static int touchHit;
	private static int borderColor;
	private static int fillColor;
	private static int font;
	private static int selectedFont;
	public  static int top;
	private static int index;
	private static String[] items;
	// состояние бегущей строки выделенного пункта
	private static int fontHeight;
	private static String selectedText=new String();
	private static int scrollX=0,scrollY=0;
	private static int textWidth=0;
	private static int scrollDir=0;
	private static int scrollStart=0;
	private static int scrolling=0;
	private static int scrollIndex=0;
	
	// высота пункта
	public static void setItemHeight(int h)
	{ itemHeight=h;
	}
	
	// сброс 
	public static void reset()
	{ items=new String[0];
		touchHit=0;
		top=0;
		index=0;
		// -1 keeps update idle until drawItems finds a selected label wider than the box.
		scrollIndex=-1;
		// The font height is read here, so TextView's font must be loaded before reset.
		fontHeight=TextView.getFontHeight();
	}
	
	// позиция и размеры (x всегда равен 5)
	public static void setBounds(int cx,int cy,int cw,int ch)
	{ x=5;
		y=cy;
		width=cw;
		height=ch;
		
	}
	
	// цвет заливки и рамки 
	public static void setHighlightColors(int cBorderColor,int cFillColor)
	{ borderColor=cBorderColor;
		fillColor=cFillColor;
	}
	
	// цвета шрифтов невыделенного и выделенного
	public static void setTextColors(int cFont,int cSelectedFont)
	{ selectedFont=cSelectedFont;
		font=cFont;
	}
	
	// добавить пункт в конец списка
	public static void addItem(String item)
	{ 	String[] items_=new String[items.length+1];
		System.arraycopy(items,0,items_,0,items.length);
		items_[items_.length-1]=item;
		items=items_;
		System.gc();
	}
	
	// следующий пункт (с переходом в начало)
	public static void selectNext()
	{ 	int n=items.length-1;
		
		if (index<n)
		{ 	index++;
				// Moves the window down one row once the selected row's bottom edge passes the
				// list height. With itemHeight 20, height 100 and index-top 5: 120>100, so top
				// grows.
				if (((index-top)*(itemHeight)+(itemHeight))>height&&(top<n)) top++;	
			}
		else
		{ 	index=0;
				top=0;
				
			}
	}
	
	// предыдущий пункт (с переходом в конец)
	public static void selectPrevious()
	{ 	int n=items.length-1;
		// On an empty list the else branch sets index to n, which is -1.
		if (index>0)
		{ 	index--;
				// Moves the window up only when the selection steps just above the first visible
				// row.
				if ((index==top-1)&&(top>0)) top--;
			}
		else
		{ 	index=n;
				// Wrapping to the last item puts it on the bottom visible row. With height 100,
				// itemHeight 20 and n 9, top becomes 9-4=5.
				if (((n+1)*itemHeight)>height) top=n-(height/itemHeight-1);
			}
	}
	
	public static int getSelectedIndex()
	{ return(index);
	}
	
	/**
	 * Throws on an empty list.
	 */
	public static String getSelectedText()
	{ return(items[index]);
	}
	
	public static int getItemCount()
	{ return(items.length);
	}
	
	public static int getContentHeight()
	{ return(items.length*itemHeight);
	}
	
	// выделить пункт с номером delta, начиная с первого
	public static void setSelectedIndex(int delta)
	{ top=0;
		index=0;
		// Past the last item the selection wraps: delta 12 on 10 items ends at index 2.
		int i;
		// Replays selectNext so top follows the same scrolling rules as manual stepping.
		for(i=0;i<delta;i++) selectNext();
	}
	
	// шаг бегущей строки для длинного выделенного пункта
	public static void update()
	{ if (scrollIndex==index)
		{ 	int x0,y0,w0,h0;
			x0=ReaderCanvas.graphics.getClipX();
			y0=ReaderCanvas.graphics.getClipY();
			w0=ReaderCanvas.graphics.getClipWidth();
			h0=ReaderCanvas.graphics.getClipHeight();
			ReaderCanvas.graphics.setClip(x+4,y,width-8,height);
			// After an 800 ms pause at an edge, the text starts moving again.
			if ((scrolling!=0)&((int)System.currentTimeMillis()-scrollStart)>800) scrolling=0;
			// At rest the direction turns: text whose right end is inside the right margin moves
			// right, and text past the left margin moves left, each after a new pause.
			if (scrolling==0)
			{ if ((scrollX+textWidth)<(x+width-4))
					{ scrolling=1;
						scrollDir=1;
						scrollStart=(int)System.currentTimeMillis();
					}
				else if (scrollX>(x+4))
				{ scrolling=1;
						scrollDir=-1;
						scrollStart=(int)System.currentTimeMillis();
					}
				// One pixel per call, so the speed follows how often update runs.
				scrollX=scrollX+scrollDir;
				// The cursor is repainted over the old text before the shifted text is drawn, and
				// font is then restored as the glyph color.
				drawCursor(0);
				TextView.setGlyphColor(selectedFont);
				TextView.drawString(selectedText,scrollX,scrollY);
				TextView.setGlyphColor(font);
				ReaderCanvas.instance.refresh();
			}
			// Restores the caller's clip.
			ReaderCanvas.graphics.setClip(x0,y0,w0,h0);
		}	
	}
	
	// курсор выделенного пункта
	public static void drawCursor(int c)
	{ 	ReaderCanvas.graphics.setColor(fillColor);
		// Row top = y + (index-top)*itemHeight: y 20, itemHeight 28, index 4 and top 1 give 104.
		ReaderCanvas.graphics.fillRect(x,y+(index-top)*itemHeight,width,itemHeight);
		ReaderCanvas.graphics.setColor(borderColor);
		ReaderCanvas.graphics.drawRect(x,y+(index-top)*itemHeight,width-1,itemHeight-1);
	}
	
	// отрисовка видимых пунктов
	public static void drawItems(int c)
	{ int x0,y0,w,h,i=0,count=0;
		int wd;
		x0=ReaderCanvas.graphics.getClipX();
		y0=ReaderCanvas.graphics.getClipY();
		w=ReaderCanvas.graphics.getClipWidth();
		h=ReaderCanvas.graphics.getClipHeight();
		ReaderCanvas.graphics.setClip(x,y,width,height);
		count=items.length;
		if (count>0)
		{ int yp=y;
			for(i=top;i<count;i++)
			{ wd=TextView.measureWidth(items[i]);
				if (i==index)
				{ TextView.setGlyphColor(selectedFont);
					// Only a selected item wider than the width minus the 4-pixel margins on each
					// side starts the running line; its position is captured from this row.
					if (wd>(width-8))
					{ selectedText=items[index];
						scrollIndex=index;
						textWidth=wd;
						scrollX=x+4;
						// Centred vertically: itemHeight 28 and fontHeight 12 put the text 8
						// pixels below the row top.
						scrollY=yp+(itemHeight/2-fontHeight/2);
						scrollDir=-1;
						scrolling=1;
						scrollStart=(int)System.currentTimeMillis();
					}
				}
				int ox=0;
				if (wd>(width-8))
				{ ox=x+4;
					// A wide label is clipped to the inner margins so it does not run over the
					// border.
					ReaderCanvas.graphics.setClip(x+4,y,width-8,height);
				}
				else ox=x+(width/2-wd/2);
				TextView.drawString(items[i],ox,yp+(itemHeight/2-fontHeight/2));
				if (i==index) TextView.setGlyphColor(font);
				if (wd>(width-8)) ReaderCanvas.graphics.setClip(x,y,width,height);
				yp=yp+itemHeight;
				// Stops before a row that would not fully fit.
				if ((yp+itemHeight)>(y+height)) break;
			}
		}
		ReaderCanvas.graphics.setClip(x0,y0,w,h);
		System.gc();
	}
	
	// касание: по выделенному пункту ставит touchHit, иначе выделяет пункт под точкой
	public static void handlePointer(int tx,int ty)
	{ touchHit=0;
		// Only touches inside the list box, on rows that hold items, count.
		if ((tx>x)&(tx<(x+width))&(ty>y)&(ty<(y+Math.min(height,(items.length-top)*itemHeight))))
		{ int yp=0;
			yp=y+(index-top)*itemHeight;
			// A tap on the selected row sets touchHit to 1; any other row becomes the selection,
			// by its row number counted from top.
			if ((ty>yp)&(ty<(yp+itemHeight))) touchHit=1;
			else index=top+(ty-y)/itemHeight;
		}
	}
	
	public static int getTapped()
	{ return(touchHit);
	}

}
