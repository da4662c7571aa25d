/*
 * Runs a full-screen menu and text reader on a worker thread. run reads colours, images and
 * options from resources, then calls showPage for "main.mnu" and keeps reopening the page recorded
 * at menuDepth. Menus come from /sys files and can lead to submenus, text pages read from /text or
 * an http address, link lists or an exit question. The key and pointer callbacks only store the
 * latest input in static fields; the polling loops in showPage, showTextPage, showConfirm and
 * showNotice read and clear those fields. All drawing goes to an off-screen buffer that paint
 * copies to the screen, turned by 90 degrees when rotated is 1.
 */
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ReaderCanvas extends Canvas
    implements Runnable
{

    /**
     * Graphics of the current off-screen buffer. It is replaced whenever the orientation toggles,
     * so code must read this field afresh rather than keep an older reference.
     */
    public static Graphics graphics;
    /**
     * Image that all drawing targets. In rotated mode it holds rotatedBuffer, except inside paint,
     * where it briefly holds the turned copy.
     */
    private static Image screenBuffer;
    /**
     * Landscape buffer whose width is canvasHeight and whose height is canvasWidth. It is null
     * while rotated is 0.
     */
    private static Image rotatedBuffer;
    /**
     * Width of the current drawing buffer, not of the device. It swaps with screenHeight when the
     * orientation toggles, and all layout uses it.
     */
    public static int screenWidth;
    /**
     * Device canvas size taken in the constructor. It is used to rebuild buffers of the right
     * shape on each orientation toggle.
     */
    private static int canvasWidth;
    public static int screenHeight;
    private static int canvasHeight;
    /**
     * 1 once the settings enabled background images and run loaded them. While it is 0,
     * clearBackground only fills with backgroundColor.
     */
    private static int backgroundMode;
    /**
     * Nonzero when the sound question was answered yes. It stays 0 if the question was never
     * asked, and it gates every music switch on text pages.
     */
    private static int musicEnabled;
    /**
     * Heights of the scaled bar images. Every content area lies between the two bars, so most
     * layout subtracts their sum from screenHeight.
     */
    private static int topBarHeight;
    private static int bottomBarHeight;
    private static int backgroundColor;
    private static int textColor;
    private static int clockColor;
    private static int shadowColor;
    private static int cursorFrameColor;
    private static int cursorColor;
    /**
     * Key code from keyPressed. keyReleased clears it, so loops see it only while the key is held.
     */
    private static int pressedKey;
    /**
     * Same key code as pressedKey, but it survives keyReleased, so a short press is still seen by
     * a loop that polls later. Each loop clears it once it has acted.
     */
    private static int keyCode;
    /**
     * Game action of the last pressed key. It is 0 when the code has no game action or the key has
     * been released.
     */
    private static int gameAction;
    /**
     * Game action reported by keyRepeated while a key is held. The list loops copy it into
     * gameAction, so holding a key keeps moving the selection.
     */
    private static int repeatAction;
    private static int keyBack;
    private static int keyOk;
    /**
     * 0 for portrait. 1 when drawing goes to the landscape buffer that paint turns; the loops then
     * remap the four directions, for example RIGHT moves up.
     */
    private static int rotated;
    /**
     * Pixels moved by one up or down key on a text page, read from the settings.
     */
    private static int scrollStep;
    /**
     * Pixels scrolled on each loop pass during auto-scroll. The key and drag adjustments stop at 1
     * and at 10.
     */
    private static int scrollSpeed;
    /**
     * Height of the system font. Notices, the confirm question and the countdown use it for
     * placement.
     */
    private static int fontHeight;
    private static int lineHeight;
    /**
     * Height of one menu row. It is twice lineHeight on touch devices and lineHeight + 2
     * otherwise.
     */
    private static int itemHeight;
    /**
     * Passed as showScroll while auto-scrolling, so the 0 key can hide or show the scroll bar.
     * Being static, the choice carries over to later pages.
     */
    private static int autoScroll;
    private static Font font;
    private static Image backgroundImage;
    private static Image rotatedBackground;
    private static Image logoImage;
    private static Image topBarImage;
    private static Image bottomBarImage;
    private static Calendar calendar;
    /**
     * Title and file of the page at each menu depth, which run uses to reopen it. showPage writes
     * only slots 0 to 49.
     */
    private static String pageTitles[] = new String[51];
    private static String pageFiles[] = new String[51];
    /**
     * Selection to restore when a level is reopened. Going back from a level resets its slot to 0,
     * so re-entering it starts at the first item.
     */
    private static int selectedIndexes[] = new int[51];
    private static int menuDepth;
    public static ReaderCanvas instance;
    /**
     * Last press position in buffer coordinates. pollAction treats 0 as no pending touch and
     * clears both values after mapping a touch.
     */
    private static int touchX;
    private static int touchY;
    /**
     * dragY is the latest drag position along the reading axis. lastDragY is the position last
     * consumed by a loop, so their difference is the distance still to apply.
     */
    private static int dragY;
    private static int lastDragY;
    /**
     * 1 when the finger moved toward smaller dragY, 2 toward larger, 0 for none. pointerDragged
     * sets it and the loops clear it once they have handled it.
     */
    private static int dragDirection;
    private static int pointerActive;
    /**
     * Sprite transform that paint applies to the landscape buffer: TRANS_ROT90 when rotated,
     * TRANS_NONE otherwise.
     */
    private static int rotateTransform;

    public ReaderCanvas()
    {
        // Full-screen mode is set before getWidth and getHeight are read, so the buffer covers the
        // whole display, including the area normally kept for soft key labels.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        canvasWidth = screenWidth;
        canvasHeight = screenHeight;
        screenBuffer = Image.createImage(screenWidth, screenHeight);
        graphics = screenBuffer.getGraphics();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Small plain system font. It is used only for notices and the countdown; page text uses
        // TextView.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        fontHeight = font.getHeight();
        dragDirection = lastDragY = dragY = touchY = touchX = 0;
        // Loaded before the worker starts, because run reads DataStore records right away.
        DataStore.load("font/sys.dat", 0);
        (new Thread(this)).start();
    }

    /**
     * Turns a setting such as "10,20,30" into 0x000A141E. With four or more parts, the first part
     * is the alpha: "255,10,20,30" gives 0xFF0A141E. A trailing comma adds no part, but an empty
     * inner part, a non-number or fewer than three parts throws, and the exception reaches the
     * caller. Components are not masked, so "0,0,256" gives the same value as "0,1,0".
     */
    private static int parseColor(String s)
    {
        Vector vector = new Vector();
        try
        {
            do
            {
                int comma;
                if((comma = s.indexOf(',')) == -1)
                {
                    if(s.length() != 0)
                        vector.addElement(s);
                    break;
                }
                vector.addElement(s.substring(0, comma));
                s = s.substring(comma + 1, s.length());
            } while(true);
        }
        catch(Exception exception) { }
        // Alpha stays 0 for three-part values. A colour passed to Graphics.setColor then ignores
        // it anyway.
        int alpha = 0;
        int index = 0;
        if(vector.size() > 3)
        {
            alpha = Integer.parseInt((String)vector.elementAt(0)) << 24;
            index++;
        }
        int red = Integer.parseInt((String)vector.elementAt(index)) << 16;
        int green = Integer.parseInt((String)vector.elementAt(index + 1)) << 8;
        int blue = Integer.parseInt((String)vector.elementAt(index + 2));
        return alpha + (red + green + blue);
    }

    /**
     * The fill is always done first, so the page colour shows wherever a background image is
     * absent or transparent.
     */
    private static void clearBackground()
    {
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Only mode 1 has images loaded. Any other mode stops after the fill.
        if(backgroundMode != 1)
        {
            return;
        }
        switch(rotated)
        {
        case 1: // '\001'
            // The rotated background has swapped dimensions to fit the landscape buffer.
            graphics.drawImage(rotatedBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;

        default:
            graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
    }

    /**
     * Called after the content is drawn, so the bars cover any text or list row that runs past the
     * content area.
     */
    private static void drawBackgroundImages()
    {
        graphics.drawImage(topBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bottomBarImage, 0, screenHeight - bottomBarHeight, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the time as HH:MM centred in the bottom bar. Single digits get a leading zero, so 9:05
     * becomes "09:05".
     */
    private static void drawClock()
    {
        calendar = Calendar.getInstance();
        String hours = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = Integer.toString(calendar.get(Calendar.MINUTE));
        if(hours.length() == 1)
            hours = "0" + hours;
        if(minutes.length() == 1)
            minutes = "0" + minutes;
        String time = hours + ":" + minutes;
        int width = TextView.measureWidth(time);
        // Four copies shifted by one pixel in shadowColor, then one in clockColor on top, give the
        // time an outline that keeps it readable over the bar image.
        TextView.setGlyphColor(shadowColor);
        TextView.drawString(time, screenWidth / 2 - width / 2 + 1, screenHeight - (bottomBarHeight / 2 + lineHeight / 2));
        TextView.drawString(time, screenWidth / 2 - width / 2 - 1, screenHeight - (bottomBarHeight / 2 + lineHeight / 2));
        TextView.drawString(time, screenWidth / 2 - width / 2 + 1, screenHeight - (bottomBarHeight / 2 + lineHeight / 2) + 1);
        TextView.drawString(time, screenWidth / 2 - width / 2 + 1, screenHeight - (bottomBarHeight / 2 + lineHeight / 2) - 1);
        TextView.setGlyphColor(clockColor);
        TextView.drawString(time, screenWidth / 2 - width / 2, screenHeight - (bottomBarHeight / 2 + lineHeight / 2));
        // Restores the text colour, because TextView keeps one shared colour.
        TextView.setGlyphColor(textColor);
    }

    /**
     * serviceRepaints blocks until paint has run, so the buffer is on screen before the worker
     * draws the next frame into the same image.
     */
    public final void refresh()
    {
        repaint();
        serviceRepaints();
    }

    /**
     * Portrait places the title centred in the top bar and the labels at the two ends of the
     * bottom bar. Rotated mode moves the title to the left of the top bar, the left label to the
     * right end of the bottom bar, and the right label to the right end of the top bar. Each
     * string is centred vertically in its bar using lineHeight.
     */
    private static void drawSoftKeyLabels(String title, String leftLabel, String rightLabel)
    {
        switch(rotated)
        {
        case 0: // '\0'
            TextView.drawString(title, screenWidth / 2 - TextView.measureWidth(title) / 2, topBarHeight / 2 - lineHeight / 2);
            break;

        default:
            TextView.drawString(title, 3, topBarHeight / 2 - lineHeight / 2);
            break;
        }
        switch(rotated)
        {
        case 0: // '\0'
            TextView.drawString(leftLabel, 3, screenHeight - (bottomBarHeight / 2 + lineHeight / 2));
            break;

        default:
            TextView.drawString(leftLabel, screenWidth - TextView.measureWidth(leftLabel) - 3, screenHeight - (bottomBarHeight / 2 + lineHeight / 2));
            break;
        }
        switch(rotated)
        {
        case 0: // '\0'
            TextView.drawString(rightLabel, screenWidth - TextView.measureWidth(rightLabel) - 3, screenHeight - (bottomBarHeight / 2 + lineHeight / 2));
            break;

        default:
            TextView.drawString(rightLabel, screenWidth - TextView.measureWidth(rightLabel) - 3, topBarHeight / 2 - lineHeight / 2);
            break;
        }
    }

    // Maps a touch on the soft key bars to an action: 1 left key, 2 right key, 3 top bar
    private static int pollAction()
    {
        // Example: on a 240×320 buffer with a 30-pixel bottom bar, a touch at (50, 300) is below
        // 290 and left of 120, so it gives 1. A touch exactly at x = 120, or at row 0, gives
        // nothing.
        int action = 0;
        if(touchY > screenHeight - bottomBarHeight)
        {
            if(touchX > 0 & touchX < screenWidth / 2)
                action = 1;
            else
            if(touchX < screenWidth & touchX > screenWidth / 2)
                action = 2;
        } else
        if(touchY > 0 & touchY < topBarHeight)
            if(rotated != 0 & touchX < screenWidth / 2)
                action = 2;
            else
                action = 3;
        // The touch is cleared only when it produced an action, so a single tap yields one action.
        // Touches elsewhere stay for MenuList.handlePointer to use.
        if(action != 0)
        {
            touchY = 0;
            touchX = 0;
        }
        return action;
    }

    /**
     * Shows the message in red and a countdown in green once a second: 5, 4, 3, 2, 1. On the sixth
     * pass, after 1 has been shown, it calls destroyApp. The loop has no other exit, so the caller
     * never continues.
     */
    private void showCountdownExit(String message)
    {
        int i = 6;
        do
        {
            if(i > 1)
                i--;
            else
                NDGE.midlet.destroyApp(true);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 0, 0);
            graphics.drawString(message, screenWidth / 2 - font.stringWidth(message) / 2, screenHeight / 2 - fontHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0, 255, 0);
            graphics.drawString(Integer.toString(i), screenWidth - font.stringWidth(Integer.toString(i)), screenHeight - fontHeight, Graphics.TOP | Graphics.LEFT);
            refresh();
            try
            {
                Thread.sleep(1000L);
            }
            catch(InterruptedException interruptedexception) { }
        } while(true);
    }

    /**
     * Draws a full text page. The left label is shown only when hasLinks is 1. The scroll bar is
     * drawn only when the text is taller than the content area and showScroll is nonzero; the idle
     * redraw passes 0, so the bar disappears after a second without input.
     */
    private void drawTextPage(String title, int hasLinks, int offset, int textHeight, int showScroll)
    {
        String leftLabel = new String();
        if(hasLinks == 1)
            leftLabel = "\u0421\u0441\u044B\u043B\u043A\u0438";
        clearBackground();
        // The clip keeps TextView.paint inside the content area. It is reset to the full buffer
        // before the bars, clock and labels are drawn.
        graphics.setClip(0, topBarHeight, screenWidth, screenHeight - (topBarHeight + bottomBarHeight));
        TextView.paint();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawBackgroundImages();
        drawClock();
        if((textHeight > screenHeight - (topBarHeight + bottomBarHeight)) & showScroll != 0)
        {
            ProgressBar.setProgress(offset);
            ProgressBar.draw();
        }
        drawSoftKeyLabels(title, leftLabel, "\u041D\u0430\u0437\u0430\u0434");
        refresh();
    }

    /**
     * With full nonzero it redraws the whole list page. With full set to 0, the clip limits every
     * drawing step to the 4-pixel scroll bar column at the right edge, so only that column is
     * repainted with background, bars and clock, which erases the scroll bar. The idle timers use
     * that mode.
     */
    private void drawPage(String title, String rightLabel, int contentHeight, int viewHeight, int visibleItems, int showImage, Image image, int full)
    {
        if(full == 0)
            graphics.setClip(screenWidth - 4, 0, 4, screenHeight);
        clearBackground();
        if(full != 0)
        {
            MenuList.drawCursor(0);
            MenuList.drawItems(0);
        }
        if((contentHeight > viewHeight) & full != 0)
        {
            // The position given is the index one past the last visible row: with top 3 and 10
            // visible rows, it is 13.
            ProgressBar.setProgress(MenuList.top + visibleItems);
            ProgressBar.draw();
        }
        drawBackgroundImages();
        drawClock();
        drawSoftKeyLabels(title, "", rightLabel);
        // The menu picture is centred horizontally half a line below the top bar. The list was
        // placed under it by showPage.
        if((showImage != 0) & image != null)
        {
            graphics.drawImage(image, screenWidth / 2 - image.getWidth() / 2, topBarHeight + lineHeight / 2, Graphics.TOP | Graphics.LEFT);
            System.gc();
        }
        refresh();
        // The clip is reset only after refresh, so the painted frame still reflects the strip-only
        // redraw.
        if(full == 0)
            graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * In rotated mode the right label shares the top bar with the title, so its width is taken off
     * the space available.
     */
    private static String truncateText(String s)
    {
        int maxWidth = screenWidth;
        if(rotated != 0)
            maxWidth -= TextView.measureWidth(" \u041D\u0430\u0437\u0430\u0434");
        if(TextView.measureWidth(s) >= maxWidth)
        {
            // Finds the shortest prefix wider than maxWidth - 10 and keeps one character fewer
            // plus "...". Example: with maxWidth 240, if 27 characters measure 228 and 28 measure
            // 233, then j is 28 and the first 27 characters are kept.
            for(int j = 0; j < s.length(); j++)
                if(TextView.measureWidth(s.substring(0, j)) > maxWidth - 10)
                {
                    s = s.substring(0, j - 1) + "...";
                    break;
                }

        }
        return s;
    }

    /**
     * Reads a menu from /sys in pairs: a label line, then a target line. Reading stops at a "###"
     * line or at the end of the stream, and an "[img]" label makes the target a picture under
     * /img. The method loops until the user enters a submenu, goes back, toggles the orientation,
     * or leaves a text page that had links. It then returns so run can reopen the page recorded at
     * menuDepth.
     */
    private void showPage(String title, String file)
        throws InterruptedException
    {
        long lastAction = 0L;
        String shortTitle = truncateText(title);
        // Dims the previous frame with half-transparent black while the file loads. This is done
        // only when the display supports 256 alpha levels.
        if(NDGE.display.numAlphaLevels() >= 256)
            MediaUtil.fillAlphaRect(graphics, 0, topBarHeight, screenWidth, screenHeight - (topBarHeight + bottomBarHeight), 0x7f000000);
        String exitQuestion = "\u0412\u044B\u0439\u0442\u0438 \u0438\u0437 \u043F\u0440\u043E\u0433\u0440\u0430\u043C\u043C\u044B?";
        // Clears any input left over, so the key that opened this page does not act on it again.
        repeatAction = gameAction = keyCode = pressedKey = 0;
        // A 1×1 placeholder keeps image non-null when the menu has no picture.
        Image image = Image.createImage(1, 1);
        String backLabel;
        if(menuDepth == 0)
            backLabel = "\u0412\u044B\u0445\u043E\u0434";
        else
            backLabel = "\u041D\u0430\u0437\u0430\u0434";
        if(menuDepth < 50)
        {
            pageTitles[menuDepth] = shortTitle;
            pageFiles[menuDepth] = file;
        }
        Vector targets = new Vector();
        boolean hasImage = false;
        MenuList.reset();
        TextReader.open("/sys/" + file);
        do
        {
            // The label is read before the end check, so a trailing line without a target is
            // dropped.
            String label = TextReader.readLine().trim();
            if(TextReader.endOfStream == 1)
                break;
            String target = TextReader.readLine().trim();
            if(label.toLowerCase().equals("###") | target.toLowerCase().equals("###"))
                break;
            if(label.toLowerCase().equals("[img]"))
            {
                hasImage = true;
                image = MediaUtil.loadImage("/img/" + target);
            } else
            {
                MenuList.addItem(label);
                targets.addElement(target);
            }
        } while(true);
        TextReader.close();
        // Layout example: on a 320-pixel screen with 30-pixel bars, the area is 260. A 100-pixel
        // list gets top 160 - 50 = 110 and viewHeight 320 - (110 + 30) = 180. A 300-pixel list
        // fills the area from topBarHeight.
        int contentHeight = MenuList.getContentHeight();
        int top = 0;
        int viewHeight = 0;
        if(hasImage)
        {
            top = topBarHeight + image.getHeight() + lineHeight;
            viewHeight = screenHeight - (topBarHeight + bottomBarHeight + image.getHeight() + lineHeight);
        } else
        if(contentHeight >= screenHeight - (topBarHeight + bottomBarHeight))
        {
            top = topBarHeight;
            viewHeight = screenHeight - (topBarHeight + bottomBarHeight);
        } else
        {
            top = screenHeight / 2 - contentHeight / 2;
            viewHeight = screenHeight - (screenHeight / 2 - contentHeight / 2 + bottomBarHeight);
        }
        // Whole rows that fit the view, for example 260 / 24 = 10. The scroll bar uses it as both
        // its window and its initial position.
        int visibleItems = viewHeight / itemHeight;
        MenuList.setBounds(5, top, screenWidth - 10, viewHeight);
        MenuList.setSelectedIndex(selectedIndexes[menuDepth]);
        // The scroll bar is set up only for lists taller than the view. Setting lastAction shows
        // the bar for about a second before the idle redraw erases it.
        if(MenuList.getContentHeight() > viewHeight)
        {
            ProgressBar.init(screenWidth - 4, top, viewHeight, visibleItems, visibleItems, MenuList.getItemCount(), graphics);
            lastAction = System.currentTimeMillis();
        }
        drawPage(shortTitle, backLabel, contentHeight, viewHeight, visibleItems, ((hasImage ? 1 : 0)), image, 1);
        do
        {
            // Each drag step moves the selection by one row, and the 100 ms pause limits the rate.
            // lastDragY is then set to the current point, so the next step compares against it.
            if(dragDirection != 0)
            {
                lastAction = System.currentTimeMillis();
                switch(dragDirection)
                {
                case 1: // '\001'
                    MenuList.selectPrevious();
                    break;

                case 2: // '\002'
                    MenuList.selectNext();
                    break;
                }
                Thread.sleep(100L);
                lastDragY = dragY;
                dragDirection = 0;
                drawPage(shortTitle, backLabel, contentHeight, viewHeight, visibleItems, ((hasImage ? 1 : 0)), image, 1);
            }
            int action = pollAction();
            if((pressedKey | keyCode | repeatAction | action | pointerActive) != 0)
            {
                lastAction = System.currentTimeMillis();
                if(repeatAction != 0)
                    gameAction = repeatAction;
                if(pointerActive == 1)
                    MenuList.handlePointer(touchX, touchY);
                // In rotated mode RIGHT plays the part of UP. At the first item of a list taller
                // than the view, the selection wraps to the last item by stepping through every
                // row, and each step is redrawn. Lists shorter than the view always call
                // selectPrevious.
                if((gameAction == UP & rotated == 0) | (gameAction == RIGHT & rotated == 1))
                    if((MenuList.getSelectedIndex() > 0) | (MenuList.getContentHeight() < viewHeight))
                        MenuList.selectPrevious();
                    else
                    for(int j = 0; j < MenuList.getItemCount() - 1; j++)
                    {
                        MenuList.selectNext();
                        drawPage(shortTitle, backLabel, contentHeight, viewHeight, visibleItems, ((hasImage ? 1 : 0)), image, 1);
                        refresh();
                    }

                else
                if((gameAction == DOWN & rotated == 0) | (gameAction == LEFT & rotated == 1))
                    if((MenuList.getSelectedIndex() < MenuList.getItemCount() - 1) | (MenuList.getContentHeight() < viewHeight))
                        MenuList.selectNext();
                    else
                    for(int j = 0; j < MenuList.getItemCount() - 1; j++)
                    {
                        MenuList.selectPrevious();
                        drawPage(shortTitle, backLabel, contentHeight, viewHeight, visibleItems, ((hasImage ? 1 : 0)), image, 1);
                        refresh();
                    }

                else
                if((gameAction == FIRE) | (MenuList.getTapped() == 1))
                {
                    // The selection is stored before acting on it, so the list reopens at the same
                    // item when this page is rebuilt.
                    int selected = MenuList.getSelectedIndex();
                    String itemTitle = MenuList.getSelectedText();
                    selectedIndexes[menuDepth] = selected;
                    // A target of "[exit]", in any case, asks exitQuestion instead of opening
                    // anything.
                    if(targets.elementAt(selected).toString().toLowerCase().trim().equals("[exit]"))
                    {
                        if(showConfirm(exitQuestion, 1) != 0)
                            NDGE.midlet.destroyApp(true);
                    } else
                    if(((String)targets.elementAt(selected)).endsWith(".mnu"))
                    {
                        // The depth must rise before the nested call so the child records its
                        // title and file in its own slot. Once the child returns, run lays out the
                        // page at the depth it left.
                        menuDepth++;
                        showPage(itemTitle, (String)targets.elementAt(selected));
                        return;
                    } else
                    {
                        // After a page with links this list is laid out anew by run.
                        if(showTextPage(itemTitle, targets.elementAt(selected).toString()))
                            return;
                        // The text page reconfigures the shared ProgressBar, so it is restored for
                        // this list on return.
                        ProgressBar.init(screenWidth - 4, top, viewHeight, visibleItems, visibleItems, MenuList.getItemCount(), graphics);
                    }
                } else
                if((keyCode == keyBack) | (keyCode == KEY_POUND) | (action == 2))
                {
                    pointerActive = keyCode = pressedKey = repeatAction = gameAction = 0;
                    if(menuDepth == 0)
                    {
                        if(showConfirm(exitQuestion, 1) != 0)
                            NDGE.midlet.destroyApp(true);
                    } else
                    {
                        selectedIndexes[menuDepth] = 0;
                        if((--menuDepth < 0) | (menuDepth > 50))
                            menuDepth = 0;
                        return;
                    }
                } else
                if((keyCode == KEY_NUM0) | (action == 3))
                {
                    if(rotated == 0)
                    {
                        rotateTransform = Sprite.TRANS_ROT90;
                        rotatedBuffer = Image.createImage(canvasHeight, canvasWidth);
                        rotated = 1;
                    } else
                    {
                        rotateTransform = Sprite.TRANS_NONE;
                        rotatedBuffer = null;
                        screenBuffer = Image.createImage(canvasWidth, canvasHeight);
                        graphics = screenBuffer.getGraphics();
                        rotated = 0;
                    }
                    if(rotated != 0)
                    {
                        screenBuffer = rotatedBuffer;
                        graphics = rotatedBuffer.getGraphics();
                    }
                    // The new Graphics loses the font, so it is set again. The sizes are then read
                    // from the new buffer, which swaps width and height, for example 240×320
                    // becomes 320×240.
                    graphics.setFont(font);
                    screenWidth = screenBuffer.getWidth();
                    screenHeight = screenBuffer.getHeight();
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    System.gc();
                    selectedIndexes[menuDepth] = MenuList.getSelectedIndex();
                    // Run reopens the same page, so its geometry is recomputed for the new
                    // orientation.
                    return;
                }
                // Redrawn after every handled input. When no key is repeating, all inputs are
                // cleared so a single press acts once; while a key repeats, its action is kept for
                // the next pass.
                drawPage(shortTitle, backLabel, contentHeight, viewHeight, visibleItems, ((hasImage ? 1 : 0)), image, 1);
                if(repeatAction == 0)
                    gameAction = repeatAction = keyCode = pressedKey = pointerActive = 0;
            }
            // After a second without input, each pass redraws only the scroll bar column, which
            // hides the bar until the next action.
            if(System.currentTimeMillis() - lastAction >= 1000L)
                drawPage(shortTitle, backLabel, contentHeight, viewHeight, visibleItems, ((hasImage ? 1 : 0)), image, 0);
            Thread.sleep(5L);
            MenuList.update();
        } while(true);
    }

    /**
     * Draws the notice in white over whatever is in the buffer, without clearing it. Text that
     * fits on one line and holds no '\r' is centred. Other text is wrapped to screenWidth - 20 and
     * drawn from the top bar down at x = 10, stopping at the bottom bar.
     */
    public final void showNotice(String s)
    {
        graphics.setColor(255, 255, 255);
        if((font.stringWidth(s) < screenWidth) & (s.indexOf('\r') == -1))
        {
            graphics.drawString(s, screenWidth / 2 - font.stringWidth(s) / 2, screenHeight / 2 - fontHeight / 2, Graphics.TOP | Graphics.LEFT);
        } else
        {
            int y = topBarHeight;
            Vector vector = TextView.wrap(s, screenWidth - 20);
            String lines[] = new String[vector.size()];
            vector.copyInto(lines);
            System.gc();
            for(int k = 0; k < lines.length; k++)
            {
                graphics.drawString(lines[k], 10, y, Graphics.TOP | Graphics.LEFT);
                if((y += fontHeight) >= screenHeight - bottomBarHeight)
                    break;
            }

        }
        refresh();
        try
        {
            int action;
            // Polls until back, '#' or the right soft key, so the notice stays until dismissed.
            do
            {
                action = pollAction();
                Thread.sleep(5L);
            } while(!((pressedKey == keyBack) | (pressedKey == KEY_POUND) | (action == 2)));
            // Clears the input that dismissed the notice, so the caller does not act on it too.
            pressedKey = keyCode = repeatAction = gameAction = pointerActive = 0;
        }
        catch(Exception exception) { }
    }

    /**
     * Loads a text page from /text or from an http address and runs its reading loop. Returns
     * false when loading failed, and otherwise hasLinks when the user goes back; true tells
     * showPage that MenuList was reused and the menu must be rebuilt. Marker lines add images,
     * switch music or declare a block of links.
     */
    private boolean showTextPage(String title, String file)
        throws InterruptedException
    {
        long lastAction = 0L;
        long musicTime = 0L;
        String shortTitle = truncateText(title);
        TextView.clear();
        System.gc();
        String text = new String();
        Vector linkTitles = new Vector();
        Vector linkTargets = new Vector();
        boolean autoScrolling = false;
        boolean hasLinks = false;
        boolean musicChanged = false;
        int imageCount = 0;
        int scrollOffset = 0;
        if(NDGE.display.numAlphaLevels() >= 256)
        {
            MediaUtil.fillAlphaRect(graphics, 0, topBarHeight, screenWidth, screenHeight - (topBarHeight + bottomBarHeight), 0x7f000000);
            refresh();
        }
        if(!file.startsWith("http://"))
        {
            TextReader.open("/text/" + file);
        } else
        {
            TextReader.open(file);
            // For an http address, waits in 5 ms steps until TextReader.status is nonzero. -2 and
            // -1 each show a notice and return false. Any other nonzero status continues reading.
            while(TextReader.status == 0)
                Thread.sleep(5L);
            switch(TextReader.status)
            {
            case -2:
                showNotice("\u041E\u0448\u0438\u0431\u043A\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043A\u0438");
                TextReader.close();
                return false;

            case -1:
                showNotice("\u041E\u0448\u0438\u0431\u043A\u0430 \u043F\u043E\u0434\u043A\u043B\u044E\u0447\u0435\u043D\u0438\u044F");
                TextReader.close();
                return false;
            }
        }
        do
        {
            String line = TextReader.readLine().trim();
            // Reading stops only when the stream has ended and the line is "[*end*]". Other lines,
            // even after the end of the stream, are processed as text.
            if(TextReader.endOfStream == 1 & line.equals("[*end*]"))
                break;
            int addLine = 1;
            // The line after "[img]" names a picture under /img. The marker is replaced by "[IMG
            // n]", numbered 0, 1, 2 in the order the images were added to TextView.
            if(line.toLowerCase().equals("[img]"))
            {
                TextView.addImage(MediaUtil.loadImage("/img/" + TextReader.readLine()));
                line = "[IMG " + imageCount + "]";
                imageCount++;
                addLine = 1;
            }
            // The line after "[mus]" names music to play. The current media time is saved before
            // stopping, so leaving the page can resume the main tune where it was. Nothing changes
            // when music is off.
            if(line.toLowerCase().equals("[mus]"))
            {
                String music = TextReader.readLine().trim();
                addLine = 0;
                if(musicEnabled != 0)
                {
                    musicTime = MediaUtil.getMediaTime();
                    MediaUtil.stopMusic();
                    MediaUtil.closeMusic();
                    musicChanged = true;
                    MediaUtil.loadMusic(music);
                    MediaUtil.playMusic();
                }
            }
            // A "###" line starts a link block of title and target pairs, ending at a "###" title.
            // A second "###" directly after the first ends the whole text.
            if(line.trim().equals("###"))
            {
                if((line = TextReader.readLine().trim()).trim().equals("###"))
                    break;
                addLine = 0;
                linkTitles.addElement(line);
                linkTargets.addElement(TextReader.readLine().trim());
                hasLinks = true;
                String linkTitle;
                while(!(linkTitle = TextReader.readLine().trim()).equals("###"))
                {
                    String linkTarget = TextReader.readLine().trim();
                    if(linkTitle.equals("###"))
                        break;
                    linkTitles.addElement(linkTitle);
                    linkTargets.addElement(linkTarget);
                }
            }
            // Each kept line is joined with '\r', which TextView treats as a line break.
            if(addLine == 1)
                text = text + line + '\r';
        } while(true);
        TextReader.close();
        clearBackground();
        // Leaves a 5-pixel margin on the left and the 4-pixel scroll bar column on the right.
        TextView.setViewport(5, topBarHeight, screenWidth - 4 - 5, screenHeight - (topBarHeight + bottomBarHeight));
        int textHeight;
        // setText returns the laid-out height. The extra '\r' adds a final break after the last
        // line.
        if((textHeight = TextView.setText(text + '\r')) > screenHeight - (topBarHeight + bottomBarHeight))
        {
            scrollOffset = TextView.getScrollY();
            ProgressBar.init(screenWidth - 4, topBarHeight, screenHeight - (topBarHeight + bottomBarHeight), screenHeight - (topBarHeight + bottomBarHeight), scrollOffset, textHeight, graphics);
            lastAction = System.currentTimeMillis();
        }
        System.gc();
        drawTextPage(shortTitle, ((hasLinks ? 1 : 0)), TextView.getScrollY(), textHeight, 1);
        // Distance moved by the page-up and page-down keys: one full content area, for example 260
        // pixels.
        int pageHeight = screenHeight - (topBarHeight + bottomBarHeight);
        pointerActive = pressedKey = gameAction = keyCode = 0;
        do
        {
            // During auto-scroll, each pass scrolls down by scrollSpeed until the scroll position
            // equals textHeight. Otherwise a drag scrolls by the distance moved: a finger moving
            // 12 pixels toward the top gives scrollDown(12).
            if(autoScrolling | (dragDirection != 0))
            {
                if(autoScrolling)
                    if(TextView.getScrollY() == textHeight)
                        autoScrolling = false;
                    else
                        TextView.scrollDown(scrollSpeed);
                switch(dragDirection)
                {
                case 1: // '\001'
                    // While auto-scrolling, dragging toward the top makes it faster and dragging
                    // toward the bottom makes it slower, one step per drag event.
                    if(autoScrolling)
                    {
                        if(scrollSpeed < 10)
                            scrollSpeed++;
                        dragDirection = 0;
                    } else
                    {
                        TextView.scrollDown(lastDragY - dragY);
                    }
                    lastDragY = dragY;
                    break;

                case 2: // '\002'
                    if(autoScrolling)
                    {
                        if(scrollSpeed > 1)
                            scrollSpeed--;
                        dragDirection = 0;
                    } else
                    {
                        TextView.scrollUp(dragY - lastDragY);
                    }
                    lastDragY = dragY;
                    break;
                }
                lastAction = System.currentTimeMillis();
                // While auto-scrolling, the scroll bar follows the autoScroll flag, so the 0 key
                // can hide it.
                drawTextPage(shortTitle, ((hasLinks ? 1 : 0)), TextView.getScrollY(), textHeight, autoScrolling ? autoScroll : 1);
            }
            int action = pollAction();
            // gameAction and pressedKey stay set while a key is held, because this loop clears
            // them only in the FIRE and auto-scroll cases. Holding a direction therefore scrolls
            // on every pass. Pointer presses reach here only as soft-key actions.
            if((pressedKey | keyCode | action) != 0)
            {
                // With auto-scroll on, up slows it and down speeds it. Otherwise they move by
                // scrollStep pixels. In rotated mode RIGHT and LEFT take these roles.
                if((gameAction == UP & rotated == 0) | (gameAction == RIGHT & rotated == 1))
                {
                    if(autoScrolling)
                    {
                        if(scrollSpeed > 1)
                            scrollSpeed--;
                    } else
                    {
                        lastAction = System.currentTimeMillis();
                        TextView.scrollUp(scrollStep);
                    }
                } else
                if((gameAction == DOWN & rotated == 0) | (gameAction == LEFT & rotated == 1))
                {
                    if(autoScrolling)
                    {
                        if(scrollSpeed < 10)
                            scrollSpeed++;
                    } else
                    {
                        lastAction = System.currentTimeMillis();
                        TextView.scrollDown(scrollStep);
                    }
                } else
                if((gameAction == RIGHT & rotated == 0) | (gameAction == DOWN & rotated == 1))
                {
                    lastAction = System.currentTimeMillis();
                    TextView.scrollDown(pageHeight);
                    Thread.sleep(100L);
                } else
                if((gameAction == LEFT & rotated == 0) | (gameAction == UP & rotated == 1))
                {
                    lastAction = System.currentTimeMillis();
                    TextView.scrollUp(pageHeight);
                    Thread.sleep(100L);
                } else
                if(keyCode == KEY_NUM3)
                {
                    if(!autoScrolling)
                    {
                        lastAction = System.currentTimeMillis();
                        TextView.scrollUp(textHeight);
                    }
                } else
                if(keyCode == KEY_NUM9)
                {
                    if(!autoScrolling)
                    {
                        lastAction = System.currentTimeMillis();
                        TextView.scrollDown(textHeight);
                    }
                } else
                if((keyCode == KEY_NUM0) & autoScrolling)
                    autoScroll = autoScroll != 0 ? 0 : 1;
                else
                if(gameAction == FIRE)
                {
                    pressedKey = gameAction = 0;
                    if(!autoScrolling)
                        autoScrolling = true;
                    else
                        autoScrolling = false;
                } else
                if(action == 3)
                {
                    if(!autoScrolling)
                    {
                        if(showConfirm("\u0412\u043A\u043B\u044E\u0447\u0438\u0442\u044C \u0430\u0432\u0442\u043E\u0441\u043A\u0440\u043E\u043B\u043B?", 1) != 0)
                            autoScrolling = true;
                    } else
                    {
                        if(showConfirm("\u041E\u0442\u043A\u043B\u044E\u0447\u0438\u0442\u044C \u0430\u0432\u0442\u043E\u0441\u043A\u0440\u043E\u043B\u043B?", 1) != 0)
                            autoScrolling = false;
                    }
                } else
                if((pressedKey == keyBack) | (pressedKey == KEY_POUND) | (action == 2))
                {
                    pointerActive = repeatAction = gameAction = keyCode = pressedKey = 0;
                    TextView.clear();
                    if(musicChanged & musicEnabled != 0)
                    {
                        MediaUtil.stopMusic();
                        MediaUtil.closeMusic();
                        MediaUtil.loadMusic("music.mid");
                        if(musicTime != -1L)
                            MediaUtil.setMediaTime(musicTime);
                        MediaUtil.playMusic();
                    }
                    System.gc();
                    // The links menu reuses MenuList, so the caller rebuilds its menu when told
                    // so. Otherwise the caller's list is intact.
                    return hasLinks;
                } else
                if((keyCode == keyOk | pressedKey == KEY_STAR | action == 1) && hasLinks)
                {
                    keyCode = 0;
                    MenuList.reset();
                    for(int k = 0; k < linkTitles.size(); k++)
                        MenuList.addItem(linkTitles.elementAt(k).toString());

                    int linksHeight = MenuList.getContentHeight();
                    int linksTop = topBarHeight;
                    long linksLastAction = 0L;
                    String backLabel = "\u041D\u0430\u0437\u0430\u0434";
                    int linksViewHeight;
                    int linksVisible = (linksViewHeight = screenHeight - (topBarHeight + bottomBarHeight)) / itemHeight;
                    MenuList.setBounds(5, linksTop, screenWidth - 10, linksViewHeight);
                    if(MenuList.getContentHeight() > linksViewHeight)
                    {
                        ProgressBar.init(screenWidth - 4, linksTop, linksViewHeight, linksVisible, linksVisible, MenuList.getItemCount(), graphics);
                        linksLastAction = System.currentTimeMillis();
                    }
                    drawPage(shortTitle, backLabel, linksHeight, linksViewHeight, linksVisible, 0, null, 1);
                    while(true)
                    {
                        if(dragDirection != 0)
                        {
                            linksLastAction = System.currentTimeMillis();
                            switch(dragDirection)
                            {
                            case 1: // '\001'
                                MenuList.selectPrevious();
                                break;

                            case 2: // '\002'
                                MenuList.selectNext();
                                break;
                            }
                            Thread.sleep(100L);
                            lastDragY = dragY;
                            dragDirection = 0;
                            drawPage(shortTitle, backLabel, linksHeight, linksViewHeight, linksVisible, 0, null, 1);
                        }
                        int linkAction = pollAction();
                        if((pressedKey | repeatAction | linkAction | pointerActive) != 0)
                        {
                            linksLastAction = System.currentTimeMillis();
                            if(repeatAction != 0)
                                gameAction = repeatAction;
                            if(pointerActive == 1)
                                MenuList.handlePointer(touchX, touchY);
                            // Unlike showPage, this list does not wrap at either end.
                            if((gameAction == UP & rotated == 0) | (gameAction == RIGHT & rotated == 1))
                                MenuList.selectPrevious();
                            else
                            if((gameAction == DOWN & rotated == 0) | (gameAction == LEFT & rotated == 1))
                                MenuList.selectNext();
                            // FIRE or a tapped item passes the selected target to platformRequest.
                            // Any failure is ignored and the list stays open.
                            if((gameAction == FIRE) | (MenuList.getTapped() == 1))
                            {
                                try
                                {
                                    NDGE.midlet.platformRequest(linkTargets.elementAt(MenuList.getSelectedIndex()).toString().trim());
                                }
                                catch(Exception exception) { }
                            }
                            if((keyCode == keyBack) | (keyCode == KEY_POUND) | (linkAction == 2))
                            {
                                pointerActive = repeatAction = gameAction = keyCode = pressedKey = 0;
                                // The link list reconfigured the shared ProgressBar, so the text
                                // scroll bar is set up again from the offset taken when the page
                                // loaded. The break returns to the reading loop, which redraws the
                                // text.
                                if(textHeight > screenHeight - (topBarHeight + bottomBarHeight))
                                {
                                    ProgressBar.init(screenWidth - 4, topBarHeight, screenHeight - (topBarHeight + bottomBarHeight), screenHeight - (topBarHeight + bottomBarHeight), scrollOffset, textHeight, graphics);
                                    lastAction = System.currentTimeMillis();
                                }
                                break;
                            }
                            drawPage(shortTitle, backLabel, linksHeight, linksViewHeight, linksVisible, 0, null, 1);
                            if(repeatAction == 0)
                                pointerActive = gameAction = repeatAction = keyCode = pressedKey = 0;
                            refresh();
                        }
                        if(System.currentTimeMillis() - linksLastAction >= 1000L)
                            drawPage(shortTitle, backLabel, linksHeight, linksViewHeight, linksVisible, 0, null, 0);
                        Thread.sleep(5L);
                        MenuList.update();
                    }
                }
                // Auto-scroll redraws on its own at the top of each pass, so here it only drops
                // the key to avoid repeating it. keyCode is always cleared; pressedKey stays set
                // while a key is held.
                if(!autoScrolling)
                    drawTextPage(shortTitle, ((hasLinks ? 1 : 0)), TextView.getScrollY(), textHeight, 1);
                else
                    gameAction = pressedKey = 0;
                keyCode = 0;
            }
            // After a second without input, the page is redrawn without its scroll bar.
            if(System.currentTimeMillis() - lastAction >= 1000L)
                drawTextPage(shortTitle, ((hasLinks ? 1 : 0)), TextView.getScrollY(), textHeight, 0);
            Thread.sleep(5L);
        } while(true);
    }

    /**
     * In portrait the buffer is copied as is.
     */
    public final void paint(Graphics graphics1)
    {
        switch(rotated)
        {
        case 1: // '\001'
            // In rotated mode paint shows a copy of the landscape buffer turned by rotateTransform.
            // The copy is only shown; drawing code never targets it.
            screenBuffer = Image.createImage(rotatedBuffer, 0, 0, rotatedBuffer.getWidth(), rotatedBuffer.getHeight(), rotateTransform);
            break;
        }
        // Example: on a 240×320 canvas the landscape buffer is 320×240, and its turned copy is
        // 240×320, which fills the canvas from the top-left corner.
        graphics1.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch(rotated)
        {
        case 1: // '\001'
            // The landscape buffer is put back so that drawing code and the size reads after a
            // toggle use it, not the turned copy.
            screenBuffer = rotatedBuffer;
            break;
        }
    }

    /**
     * Stores the code in both keyCode and pressedKey. A code that has no game action makes
     * getGameAction throw, which gives 0.
     */
    public final void keyPressed(int i)
    {
        keyCode = i;
        pressedKey = i;
        try
        {
            gameAction = getGameAction(i);
        }
        catch(Exception exception)
        {
            gameAction = 0;
        }
    }

    /**
     * keyCode is kept, so a press released before a loop polls is still handled by the checks that
     * use keyCode.
     */
    public final void keyReleased(int i)
    {
        repeatAction = gameAction = pressedKey = 0;
    }

    public final void keyRepeated(int i)
    {
        try
        {
            repeatAction = getGameAction(i);
        }
        catch(Exception exception)
        {
            repeatAction = 0;
        }
    }

    /**
     * In rotated mode device coordinates are mapped into the landscape buffer. Example: with a
     * 320×240 buffer, a tap at (10, 300) gives touchX 20 and touchY 230. With a 30-pixel bottom
     * bar, that lands in the bottom bar's left half. lastDragY starts at the press point.
     */
    public final void pointerPressed(int x, int y)
    {
        pointerActive = 1;
        if(rotated == 0)
        {
            touchX = x;
            touchY = lastDragY = y;
        } else
        {
            touchX = screenWidth - y;
            touchY = lastDragY = screenHeight - x;
        }
    }

    /**
     * Releasing clears the touch, the drag and pointerActive, so a tap is seen only if a loop
     * polls it before release.
     */
    public final void pointerReleased(int x, int y)
    {
        pointerActive = dragY = dragDirection = touchY = touchX = 0;
    }

    /**
     * lastDragY is updated by the loops, not here, so the distance keeps growing across drag
     * events until a loop consumes it.
     */
    public final void pointerDragged(int x, int y)
    {
        dragDirection = 0;
        if(rotated == 0)
            dragY = y;
        else
            dragY = screenHeight - x;
        if(dragY < lastDragY)
            dragDirection = 1;
        else
        if(dragY > lastDragY)
            dragDirection = 2;
    }

    /**
     * When the display has 256 alpha levels, the image is redrawn 30 times with alpha 40 to 69 at
     * 80 ms each, about 2.4 seconds. Each frame is drawn over the previous one, so the picture
     * builds up; a key or touch ends the fade early. Otherwise the image is shown on black for 1.5
     * seconds.
     */
    private void fadeIn(Image image)
        throws InterruptedException
    {
        int width = image.getWidth();
        int height = image.getHeight();
        if(NDGE.display.numAlphaLevels() >= 256)
        {
            for(int alpha = 40; alpha < 70; alpha++)
            {
                Image source = image;
                int pixels[] = new int[image.getWidth() * source.getHeight()];
                source.getRGB(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
                // Keeps each pixel's colour channels and replaces its alpha with the step's value.
                for(int k = 0; k < pixels.length; k++)
                    pixels[k] = alpha << 24 | ((pixels[k] >> 16 & 0xff) << 16 | (pixels[k] >> 8 & 0xff) << 8 | pixels[k] & 0xff);

                image = Image.createRGBImage(pixels, source.getWidth(), source.getHeight(), true);
                graphics.drawImage(image, screenWidth / 2 - width / 2, screenHeight / 2 - height / 2, Graphics.TOP | Graphics.LEFT);
                refresh();
                Thread.sleep(80L);
                if(pressedKey != 0 | pointerActive != 0)
                    break;
            }

        } else
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(image, screenWidth / 2 - width / 2, screenHeight / 2 - height / 2, Graphics.TOP | Graphics.LEFT);
            refresh();
            Thread.sleep(1500L);
        }
    }

    /**
     * Shows question with the left soft key meaning yes and the right meaning no. It returns 1 for
     * the OK key or a left soft key tap, and 0 for the back key or a right soft key tap. Other
     * input is ignored. withBackground chooses between the themed background and plain black.
     */
    private int showConfirm(String question, int withBackground)
    {
        // Inputs are cleared before and after, so neither the key that opened the question nor the
        // answer reaches the caller.
        touchY = touchX = gameAction = pointerActive = keyCode = pressedKey = 0;
        int answer = 0;
        if(withBackground != 0)
            clearBackground();
        else
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        drawBackgroundImages();
        TextView.drawString(question, screenWidth / 2 - TextView.measureWidth(question) / 2, screenHeight / 2 - fontHeight);
        drawSoftKeyLabels("", "\u0414\u0430", "\u041D\u0435\u0442");
        refresh();
        try
        {
            do
            {
                int action = pollAction();
                if((keyCode | action) != 0)
                {
                    if((keyCode == keyOk | action == 1))
                    {
                        answer = 1;
                        break;
                    }
                    if((keyCode == keyBack | action == 2))
                    {
                        answer = 0;
                        break;
                    }
                }
                Thread.sleep(5L);
            } while(true);
        }
        catch(Exception exception) { }
        touchY = touchX = gameAction = pointerActive = keyCode = pressedKey = 0;
        return answer;
    }

    /**
     * Reads /sys/settings.txt as sixteen lines in a fixed order. Most lines keep the text before
     * their first "-"; two lines use only their first character, where 'y' enables an option. A
     * line without "-" makes substring throw, and the catch at the end then stops the worker
     * silently. After setup it shows the splash, the optional sound question and the logo, then
     * enters the menus.
     */
    public final void run()
    {
        try
        {
            String storeKey = "@$^&";
            String separator = "-";
            String line;
            TextReader.open("/sys/settings.txt");
            String backgroundValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String textValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String selectedItemValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String pageTextValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String scrollBarValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String scrollThumbValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String cursorFrameValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String cursorValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String clockValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String shadowValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String lineGapValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String darkeningValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            char useBackground = TextReader.readLine().charAt(0);
            char askSound = TextReader.readLine().charAt(0);
            String scrollStepValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            String scrollSpeedValue = (line = TextReader.readLine()).substring(0, line.indexOf(separator));
            DataStore.save(storeKey, 0);
            TextReader.close();
            scrollStep = Integer.parseInt(scrollStepValue);
            scrollSpeed = Integer.parseInt(scrollSpeedValue);
            // The record holds three fields split at the first two '|' characters: with "A|B|C",
            // expectedPrefix is "A", propertyName is "B", and "C" is the text to decode. Any
            // further '|' stays in the last field.
            String record = DataStore.read(1, 0);
            String expectedPrefix = record.substring(0, record.indexOf('|')).trim();
            record = record.substring(record.indexOf('|') + 1, record.length());
            String propertyName = record.substring(0, record.indexOf('|')).trim();
            record = record.substring(record.indexOf('|') + 1, record.length());
            String encoded = record.substring(0, record.length()).trim();
            StringBuffer stringbuffer = new StringBuffer();
            int length = encoded.length();
            // characters above 'z' are shifted into the Cyrillic range
            for(int k = 0; k < length; k++)
            {
                int ch;
                if((ch = encoded.charAt(k)) > 122)
                    ch += 1104;
                stringbuffer.append(String.valueOf((char)ch));
            }

            String message = stringbuffer.toString();
            int backgroundDarkening = Integer.parseInt(darkeningValue);
            backgroundColor = parseColor(backgroundValue);
            textColor = parseColor(textValue);
            clockColor = parseColor(clockValue);
            shadowColor = parseColor(shadowValue);
            cursorFrameColor = parseColor(cursorFrameValue);
            cursorColor = parseColor(cursorValue);
            ProgressBar.setColors(parseColor(scrollBarValue), parseColor(scrollThumbValue));
            // Application property named by the record. If it is missing, the startsWith call
            // below throws and setup ends through the catch.
            String appProperty = NDGE.midlet.getAppProperty(propertyName);
            KeyConfig.load();
            keyBack = KeyConfig.getKeyBack();
            keyOk = KeyConfig.getKeyOk();
            Image image = DataStore.readImage(0);
            // When the property does not start with expectedPrefix, the countdown shows message
            // and never returns.
            if(!appProperty.startsWith(expectedPrefix))
                showCountdownExit(message);
            if(useBackground == 'y')
            {
                // The portrait background is scaled to the buffer size. The rotated one is scaled
                // to the swapped size, so it fits the landscape buffer. Both are darkened by the
                // configured amount.
                backgroundImage = MediaUtil.loadImage("/img/fon.png");
                if((backgroundImage.getWidth() != screenWidth) | (backgroundImage.getHeight() != screenHeight))
                    backgroundImage = MediaUtil.scaleImage(backgroundImage, screenWidth, screenHeight);
                backgroundImage = MediaUtil.darken(backgroundImage, backgroundDarkening);
                rotatedBackground = MediaUtil.loadImage("/img/fon_rotate.png");
                if((rotatedBackground.getWidth() != screenHeight) | (rotatedBackground.getHeight() != screenWidth))
                    rotatedBackground = MediaUtil.scaleImage(rotatedBackground, screenHeight, screenWidth);
                rotatedBackground = MediaUtil.darken(rotatedBackground, backgroundDarkening);
                backgroundMode = 1;
            }
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            topBarImage = MediaUtil.loadImage("/img/soft_1.png");
            // Bars narrower than the screen are stretched to its width. Screens taller than 320
            // pixels also double the bar height, so a 24-pixel bar becomes 48.
            if(topBarImage.getWidth() < screenWidth)
                topBarImage = MediaUtil.scaleImage(topBarImage, screenWidth, topBarImage.getHeight());
            bottomBarImage = MediaUtil.loadImage("/img/soft_2.png");
            if(bottomBarImage.getWidth() < screenWidth)
                bottomBarImage = MediaUtil.scaleImage(bottomBarImage, screenWidth, bottomBarImage.getHeight());
            if(screenHeight > 320)
            {
                topBarImage = MediaUtil.scaleImage(topBarImage, screenWidth, topBarImage.getHeight() << 1);
                bottomBarImage = MediaUtil.scaleImage(bottomBarImage, screenWidth, bottomBarImage.getHeight() << 1);
            }
            // Bar heights are taken after scaling, because all later layout depends on them.
            topBarHeight = topBarImage.getHeight();
            bottomBarHeight = bottomBarImage.getHeight();
            logoImage = MediaUtil.loadImage("/img/logo.png");
            if((logoImage.getWidth() != screenWidth) | (logoImage.getHeight() != screenHeight))
                logoImage = MediaUtil.scaleImage(logoImage, screenWidth, screenHeight);
            // TextView keeps one glyph colour for the bars and clock. The menu, page text and
            // highlight colours are set separately. lineHeight is read once the font and spacing
            // are in place.
            TextView.init(1);
            TextView.resetBuffer(0);
            TextView.loadFont("/font/font");
            TextView.setGlyphColor(textColor);
            MenuList.setTextColors(textColor, parseColor(selectedItemValue));
            TextView.setTextColor(parseColor(pageTextValue));
            TextView.setLineSpacing(Integer.parseInt(lineGapValue));
            lineHeight = TextView.getFontHeight();
            MenuList.setHighlightColors(cursorFrameColor, cursorColor);
            fadeIn(image);
            // Because of the short-circuit, musicEnabled is assigned only when the settings ask
            // about sound; otherwise it stays 0 and no music plays.
            if(askSound == 'y' && (musicEnabled = showConfirm("\u0412\u043A\u043B\u044E\u0447\u0438\u0442\u044C \u0437\u0432\u0443\u043A?", 0)) != 0)
            {
                MediaUtil.loadMusic("music.mid");
                MediaUtil.playMusic();
            }
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(logoImage, screenWidth / 2 - logoImage.getWidth() / 2, screenHeight / 2 - logoImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            refresh();
            Thread.sleep(1500L);
            // Touch devices get taller rows for easier tapping. Example: with lineHeight 14, rows
            // are 28 pixels with a pointer and 16 without.
            if(hasPointerEvents())
                itemHeight = lineHeight << 1;
            else
                itemHeight = lineHeight + 2;
            MenuList.setItemHeight(itemHeight);
            // Auto-scroll starts with the scroll bar hidden until the 0 key is pressed.
            autoScroll = 0;
            System.gc();
            showPage("\u041C\u0435\u043D\u044E", "main.mnu");
            // showPage returns when the page at menuDepth must be laid out again.
            while(true)
                showPage(pageTitles[menuDepth], pageFiles[menuDepth]);
        }
        catch(Exception exception) { }
    }

}
