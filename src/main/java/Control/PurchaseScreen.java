/*
 * Runs a full-screen payment and code-entry menu as one entity: the int field screen picks the
 * page that onRender draws and the branch that onLateUpdate applies to keys. Pages 0, 1, 5 and 6
 * are button lists whose lit row is held in selection; pages 2, 3 and 7 show one content image and
 * one lit button; page 4 polls GameConfig.checkPayment while a sprite bounces; page 8 collects
 * digits into billBoard sprites and displtemp. Choosing a leave row calls confirmSelection, which
 * sets closed and gives ScreenManager its next screen id, after which onRender draws nothing and
 * onUpdate drops the image references.
 */
package Control;

import javax.microedition.lcdui.Image;

import engine.Entity;
import engine.EntityManager;
import engine.KeyState;
import engine.Painter;
import unnamed.AnimatedSprite;
import unnamed.Glyphs;
import unnamed.GameConfig;
import unnamed.ImageLoader;
import unnamed.Point;
import unnamed.TickTimer;

/**
 * screen and selection are set by the constructor and onLateUpdate and read by onRender; closed is
 * set only by confirmSelection and gates the work of all three per-frame methods.
 */
public final class PurchaseScreen extends Entity
{
	/**
	 * Page number from 0 to 8; every page has its own block in onRender except 8, which draws only
	 * the background while its digits come from billBoard sprites in EntityManager.
	 */
	private int screen;
	private boolean closed;
	/**
	 * Its range depends on screen: 115, 150, 170 or 190 on page 0, 0 to 2 on page 1, 0 to 4 on
	 * page 5, 0 or 1 on page 6; the values are match keys, not indexes or y positions.
	 */
	private int selection;//currently selected menu item
	/**
	 * Kept as a decimal number, so leading zeros are lost: typing 0 then 7 leaves 7.
	 */
	private int displtemp;//code digits entered so far
	/**
	 * Advances by one per digit and steps back one per erase, kept at 0 or above by Math.max.
	 */
	private int item;//cursor position in the code entry
	private Image bg;
	private Image button_on;
	private Image button_off;
	private Image mainScreenContent;
	private Image readme;
	private Image regLink;
	private Image soundOn;
	private Image soundOff;
	private Image regMenu;
	private Image helpLink;
	private Image backToMainLink;
	private AnimatedSprite waitSprite;
	private Image supportContent;
	private Image backLink;
	private Image supportContent2;
	/**
	 * Counts during a payment wait; onLateUpdate compares getCount with 2 to begin checking and
	 * with 6 to give up.
	 */
	private TickTimer ticker;
	/**
	 * Supplies the page 8 digit sprites; only the first five entries of its sprites array are
	 * placed, added or removed here.
	 */
	private Glyphs billBoard;
	private Image priceContent;
	/**
	 * Result of the last checkPayment call; once true it stops further checks and moves page 4 to
	 * page 5, and it is cleared on the first update spent on any other page.
	 */
	private boolean paymentDone;
	/**
	 * Vertical speed of waitSprite per update on page 4; it keeps its value between visits.
	 */
	private int waitSpriteSpeed;
	private Image regContent;
	private Image tocLink;
	private Image tocContent;
	private Image please_wait;
	private Image purchase_not_success;
	private Image retryLink;
	private Image sms_sent;
	private Image enter_code;
	private Image retry_purchase_tiny;

	
	/**
	 * Loads every page's images up front, so switching pages in onLateUpdate never loads anything.
	 */
	public PurchaseScreen() 
	{
		super(990);
		
		// An empty Main.actKey opens page 0 with the sound row (115) lit; any other value opens
		// page 5 on row 0.
		if (Main.actKey.equalsIgnoreCase(""))
		{
			screen = 0;
		}
		else
		{
			screen = 5;
		}
		
		billBoard = new Glyphs();
		
		closed = false;
		selection = screen == 0 ? 115 : 0;
		displtemp=0;
		item = 0;
		// Built with 1000 but not started here; each entry to page 4 calls start.
		ticker = new TickTimer(1000);
		
		mainScreenContent = ImageLoader.loadImage("/images/elasitas/kamudapatmemainkan.png");	
		
		readme = ImageLoader.loadImage(
				"/images/elasitas/caranavigasi.png");
		
		soundOn = ImageLoader.loadImage("/images/elasitas/soundon.png");
		soundOff = ImageLoader.loadImage("/images/elasitas/soundoff.png");
		regMenu = ImageLoader.loadImage(
				"/images/elasitas/aktifkanfullversion.png");
		helpLink = ImageLoader.loadImage(
				"/images/elasitas/support.png");
		backToMainLink = ImageLoader.loadImage(
				"/images/elasitas/mainkandemo.png");
		supportContent = ImageLoader.loadImage(
				"/images/elasitas/isi_support.png");
		backLink = ImageLoader.loadImage(
				"/images/elasitas/kembali.png");
		priceContent = ImageLoader.loadImage(
				"/images/elasitas/hargagameiniadalah.png");
		// Same resource path as regMenu; page 0 draws regMenu and page 1 draws regLink.
		regLink = ImageLoader.loadImage(
				"/images/elasitas/aktifkanfullversion.png");
		tocLink = ImageLoader.loadImage(
				"/images/elasitas/syaratdanketentuan.png");
		tocContent = ImageLoader.loadImage(
				"/images/elasitas/isi_syaratdanketentuan.png");
		please_wait = ImageLoader.loadImage(
				"/images/elasitas/haraptunggusebentar.png");
		purchase_not_success = ImageLoader.loadImage(
				"/images/elasitas/pembeliantidakberhasil.png");
		retryLink = ImageLoader.loadImage(
				"/images/elasitas/cobalagi.png");
		sms_sent = ImageLoader.loadImage(
				"/images/elasitas/smstelahterkirim.png");
		enter_code = ImageLoader.loadImage(
				"/images/elasitas/masukkankode.png");
		retry_purchase_tiny = ImageLoader.loadImage(
				"/images/elasitas/ulangipembelian.png");
		
		supportContent2 = ImageLoader.loadImage(
				"/images/elasitas/isi_support2.png");
		
		bg = ImageLoader.loadImage("/images/elasitas/bg_buy.png");
		
		button_on = ImageLoader.loadImage("/images/elasitas/b_menu_on.png");
		button_off = ImageLoader.loadImage("/images/elasitas/b_menu_off.png");
	
		// Loaded with animation off and kept out of EntityManager until page 4 begins.
		waitSprite = new AnimatedSprite(991);
		waitSprite.load(ImageLoader.loadImage("/images/char/jack_03.png"), 51, 73, 0.5f, 1);
		waitSprite.setAnimating(false);
		// x is half the screen width minus 25; y 100 is the floor the bounce in onLateUpdate
		// returns it to.
		waitSprite.setPosition((GameConfig.screenWidth/2)-25, 100);
		
	}
	
	/**
	 * Draws the page for the current screen and selection; buttons are drawn before their label
	 * images so the labels sit on top.
	 */
	public final void onRender(Painter p)
	{
	
	
		if (!closed)
		{
			// Fills a fixed 240x320 area before bg, so any part the centred bg leaves uncovered
			// shows this colour.
			p.setColor(0x124191);
			p.fillRectAt(new Point(0, 0),240, 320);
			p.drawImageAt(bg, new Point(GameConfig.screenWidth/2 - bg.getWidth()/2, 0), 0);
			
			// Page 0 rows: selections 115, 150, 170 and 190 light buttons at y 102, 145, 190 and
			// 232, and each label is drawn 8 pixels lower (110, 153, 198, 240).
			if (screen == 0)
			{
				if (selection == 115)
				{
					// Both button states centre on button_off's width, so the two images must
					// share a width to stay aligned.
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 102), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 102), 0);
				}
				
				if (selection == 150)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 145), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 145), 0);
				}
				
				if (selection == 170)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 190), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 190), 0);
				}
				
				if (selection == 190)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 232), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 232), 0);
				}
				
				p.drawImageAt(mainScreenContent, new Point(GameConfig.screenWidth/2 - mainScreenContent.getWidth()/2, 60), 0);
				
				p.drawImageAt(readme, new Point(GameConfig.screenWidth/2 - readme.getWidth()/2, 270), 0);
				// The first row's label shows the sound state that the confirm key on row 115
				// toggles.
				if (GameConfig.soundEnabled)
				{
					p.drawImageAt(soundOn, new Point(GameConfig.screenWidth/2 - soundOn.getWidth()/2, 110), 0);
				}
				else
				{
					p.drawImageAt(soundOff, new Point(GameConfig.screenWidth/2 - soundOn.getWidth()/2, 110), 0);
				}
				p.drawImageAt(regMenu, new Point(GameConfig.screenWidth/2 - regMenu.getWidth()/2, 153), 0);
				p.drawImageAt(helpLink, new Point(GameConfig.screenWidth/2 - helpLink.getWidth()/2, 198), 0);
				p.drawImageAt(backToMainLink, new Point(GameConfig.screenWidth/2 - backToMainLink.getWidth()/2, 240), 0);
				
			}
			
			// Page 2 has a single always-lit button whose only action returns to page 0.
			if (screen == 2)
			{
				p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 200), 0);
				
				p.drawImageAt(supportContent, new Point(GameConfig.screenWidth/2 - supportContent.getWidth()/2, 90), 0);
				p.drawImageAt(backLink, new Point(GameConfig.screenWidth/2 - backLink.getWidth()/2, 207), 0);
			}
			
			// Page 1 rows 0, 1 and 2 sit at y 126, 166 and 209; regLink, tocLink and backLink are
			// drawn 7 pixels lower (133, 173, 216).
			if (screen == 1)
			{
				if (selection == 0)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 126), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 126), 0);
				}
				
				if (selection == 1)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 166), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 166), 0);
				}
				
				if (selection == 2)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 209), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 209), 0);
				}
				
				
				
				p.drawImageAt(priceContent, new Point(GameConfig.screenWidth/2 - priceContent.getWidth()/2, 60), 0);
				
				p.drawImageAt(readme, new Point(GameConfig.screenWidth/2 - readme.getWidth()/2, 270), 0);
				
				p.drawImageAt(regLink, new Point(GameConfig.screenWidth/2 - regLink.getWidth()/2, 126 + 7), 0);
				p.drawImageAt(tocLink, new Point(GameConfig.screenWidth/2 - tocLink.getWidth()/2, 126 + 3 + 44), 0);
				p.drawImageAt(backLink, new Point(GameConfig.screenWidth/2 - backLink.getWidth()/2, 216), 0);
				
			}
			
			// Page 3 shows tocContent with one lit button that returns to page 1.
			if (screen == 3)
			{
				p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 229), 0);
				
				p.drawImageAt(tocContent, new Point(GameConfig.screenWidth/2 - tocContent.getWidth()/2, 60), 0);
				p.drawImageAt(backLink, new Point(GameConfig.screenWidth/2 - backLink.getWidth()/2, 236), 0);
			}
			
			// Page 4 draws only please_wait; waitSprite is not drawn here but queued into
			// EntityManager.
			if (screen == 4)
			{
				p.drawImageAt(please_wait, new Point(GameConfig.screenWidth/2 - please_wait.getWidth()/2, 170), 0);
			}
			
			// Five buttons stack from y 115, each one button height plus 3 pixels below the last;
			// with a 40-pixel button the rows sit at 115, 158, 201, 244 and 287.
			if (screen == 5)
			{
				if (selection == 0)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115), 0);
				}
				
				if (selection == 1)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115 + button_off.getHeight() + 3), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115 + button_off.getHeight() + 3), 0);
				}
				
				if (selection == 2)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115 + button_off.getHeight() + 3+ button_off.getHeight() + 3), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115 + button_off.getHeight() + 3+ button_off.getHeight() + 3), 0);
				}
				
				if (selection == 3)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + button_off.getHeight() + 3), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + button_off.getHeight() + 3), 0);
				}
				
				if (selection == 4)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + button_off.getHeight() + 3), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 115 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + button_off.getHeight() + 3), 0);
				}
				
				// Row 0's label is the sound state, 6 pixels below its button at 121 like the
				// other labels on this page.
				if (GameConfig.soundEnabled)
				{
					p.drawImageAt(soundOn, new Point(GameConfig.screenWidth/2 - soundOn.getWidth()/2, 121), 0);
				}
				else
				{
					p.drawImageAt(soundOff, new Point(GameConfig.screenWidth/2 - soundOn.getWidth()/2, 121), 0);
				}
				
				p.drawImageAt(sms_sent, new Point(GameConfig.screenWidth/2 - sms_sent.getWidth()/2, 56), 0);
				
				p.drawImageAt(readme, new Point(GameConfig.screenWidth/2 - readme.getWidth()/2, 271), 0);
				// Labels sit 6 pixels below their rows: enter_code on row 1, retry_purchase_tiny
				// on row 2, helpLink on row 3 and backToMainLink on row 4.
				p.drawImageAt(enter_code, new Point(GameConfig.screenWidth/2 - enter_code.getWidth()/2, 115 + button_off.getHeight() + 3 + 6), 0);
				p.drawImageAt(retry_purchase_tiny, new Point(GameConfig.screenWidth/2 - retry_purchase_tiny.getWidth()/2, 115 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + 6), 0);
				p.drawImageAt(helpLink, new Point(GameConfig.screenWidth/2 - helpLink.getWidth()/2, 115 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + 6), 0);
				p.drawImageAt(backToMainLink, new Point(GameConfig.screenWidth/2 - backToMainLink.getWidth()/2, 115 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + button_off.getHeight() + 3 + 6), 0);
			}
			
			// Page 6 offers retry on row 0 at y 166 and back on row 1 at y 209 beneath
			// purchase_not_success.
			if (screen == 6)
			{
				if (selection == 0)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 166), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 166), 0);
				}
				
				if (selection == 1)
				{
					p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 209), 0);
				}
				else
				{
					p.drawImageAt(button_off, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 209), 0);
				}
				
				
				
				p.drawImageAt(purchase_not_success, new Point(GameConfig.screenWidth/2 - purchase_not_success.getWidth()/2, 70), 0);
				
				p.drawImageAt(retryLink, new Point(GameConfig.screenWidth/2 - retryLink.getWidth()/2, 173), 0);
				p.drawImageAt(backLink, new Point(GameConfig.screenWidth/2 - backLink.getWidth()/2, 218), 0);
				
				p.drawImageAt(readme, new Point(GameConfig.screenWidth/2 - readme.getWidth()/2, 268), 0);
			}
			
			// Page 7 mirrors page 3 but shows supportContent2 and returns to page 5.
			if (screen == 7)
			{
				p.drawImageAt(button_on, new Point(GameConfig.screenWidth/2 - button_off.getWidth()/2, 229), 0);
				
				p.drawImageAt(supportContent2, new Point(GameConfig.screenWidth/2 - supportContent2.getWidth()/2, 75), 0);
				p.drawImageAt(backLink, new Point(GameConfig.screenWidth/2 - backLink.getWidth()/2, 236), 0);
			}
			
				
			
		}
		
	}
	
	/**
	 * Runs three stages in order: confirm keys change page, up and down keys move selection, then
	 * page 4 or page 8 logic runs. A page entered in the first stage has its logic run in this
	 * same call, with the same key states.
	 */
	public final void onLateUpdate() 
	{
		if (!closed)
		{
			
			
			// Confirm is 5, FIRE or G; page 8 has no case here, so on that page these keys reach
			// only the digit and submit handling below.
			if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_G))
			{
				if (screen == 0)
				{
					// Row 190 leaves via confirmSelection, row 115 toggles sound, row 170 opens
					// page 2, and the remaining row 150 opens page 1.
					if (selection == 190)
					{
						confirmSelection();
					}
					else if (selection == 115)
					{
						if (!GameConfig.soundEnabled)
						{
							GameConfig.soundEnabled = true;
						}
						else
						{
							GameConfig.soundEnabled = false;
						}
					}
					else if (selection == 170)
					{
						screen = 2;
					}
					else
					{
						screen = 1;
						selection = 0;
					}
				}
				else if (screen == 1)
				{
					// Row 2 returns to page 0 with the sound row lit, row 1 opens page 3, and row
					// 0 starts a payment wait.
					if (selection == 2)
					{
						screen = 0;
						selection = 115;
					}
					else if (selection == 1)
					{
							screen = 3;
							selection = 0;
					}
					else
					{
						// Starting the ticker and queueing waitSprite lets the page 4 block below
						// begin counting in this same call.
						screen = 4;
						
						ticker.start();
						EntityManager.queueAdd(waitSprite);
						selection = 0;
					}
				}
				else if (screen == 2)
				{
					screen = 0;
					selection = 115;
				}
				else if (screen == 3)
				{
					screen = 1;
					selection = 0;
				}
				else if (screen == 4)
				{
					// input is ignored while waiting for the payment
				}
				else if (screen == 6)
				{
					// Retry repeats the start sequence of page 1 row 0; back returns to page 0.
					if (selection == 0)
					{
						screen = 4;
						
						ticker.start();
						EntityManager.queueAdd(waitSprite);
						selection = 0;
					}
					else
					{
						screen = 0;
						selection = 115;
					}
				}
				else if (screen == 5)
				{
					// Row 0 toggles sound, 1 opens code entry on page 8, 2 starts another payment
					// wait, 3 opens page 7, and 4 leaves via confirmSelection.
					if (selection == 0)
					{
						if (!GameConfig.soundEnabled)
						{
							GameConfig.soundEnabled = true;
						}
						else
						{
							GameConfig.soundEnabled = false;
						}
					}
					else if (selection == 1)
					{
						// If FIRE was the confirm key, the page 8 block below sees it as submit in
						// this same call, which does nothing while displtemp is 0.
						screen = 8;
						selection = 0;
					}
					else if (selection == 2)
					{
						screen = 4;
						
						ticker.start();
						EntityManager.queueAdd(waitSprite);
						selection = 0;
					}
					else if (selection == 3)
					{
						screen = 7;
						selection = 0;
					}
					else if (selection == 4)
					{
						confirmSelection();
					}
				}
				else if (screen == 7)
				{
					screen = 5;
					selection = 0;
				}
			}
			
			
			// With rotatedControls, RIGHT/6/H act as "up" and LEFT/4/F act as "down". This matches a
			// device held sideways.
			if (((KeyState.isJustPressed(KeyState.KEY_UP) || KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T)) && !GameConfig.rotatedControls) || 
					((KeyState.isJustPressed(KeyState.KEY_RIGHT) || KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H)) && GameConfig.rotatedControls)) 
			{
				// Up moves to the previous row and wraps: page 0 from 115 to 190, page 1 from 0 to
				// 2, page 5 from 0 to 4; page 6 has two rows, so up and down both swap them.
				if (screen == 0)
				{
					if (selection == 150)
					{
						selection = 115;
					}
					else if (selection == 170)
					{
						selection = 150;
					}
					else if (selection == 190)
					{
						selection = 170;
					}
					else
					{
						// Every value other than 150, 170 or 190 lands on the bottom row, which
						// covers 115.
						selection = 190;
					}
				}
				else if (screen == 1)
				{
					if (selection == 0)
					{
						selection = 2;
					}
					else if (selection == 1)
					{
						selection = 0;
					}
					else
					{
						selection = 1;
					}
					
				}
				else if (screen == 6)
				{
					if (selection == 0)
					{
						selection = 1;
					}
					else
					{
						selection = 0;
					}
				}
				else if (screen == 5)
				{
					if (selection == 0)
					{
						selection = 4;
					}
					else if (selection == 1)
					{
						selection = 0;
					}
					else if (selection == 2)
					{
						selection = 1;
					}
					else if (selection == 3)
					{
						selection = 2;
					}
					else
					{
						selection = 3;
					}
				}
				
			}
			else if (((KeyState.isJustPressed(KeyState.KEY_DOWN) || KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B)) && !GameConfig.rotatedControls) || 
					((KeyState.isJustPressed(KeyState.KEY_LEFT) || KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F)) && GameConfig.rotatedControls)) 
			{
				// Down walks page 0 through 115, 150, 170, 190 and back to 115; pages 1 and 5
				// count upward and wrap to 0.
				if (screen == 0)
				{
					if (selection == 115)
					{
						selection = 150;
					}
					else if (selection == 150)
					{
						selection = 170;
					}
					else if (selection == 170)
					{
						selection = 190;
					}
					else
					{
						selection = 115;
					}
				}
				else if (screen == 1)
				{
					if (selection == 0)
					{
						selection = 1;
					}
					else if (selection == 1)
					{
						selection = 2;
					}
					else
					{
						selection = 0;
					}
					
				}
				else if (screen == 6)
				{
					if (selection == 0)
					{
						selection = 1;
					}
					else
					{
						selection = 0;
					}
				}
				else if (screen == 5)
				{
					if (selection == 0)
					{
						selection = 1;
					}
					else if (selection == 1)
					{
						selection = 2;
					}
					else if (selection == 2)
					{
						selection = 3;
					}
					else if (selection == 3)
					{
						selection = 4;
					}
					else
					{
						selection = 0;
					}
				}
			}
			
			// Once the count passes 2, checkPayment is asked every update until it returns true;
			// past 6 without success the wait ends on page 6.
			if (screen == 4)
			{
				if (!paymentDone && ticker.getCount() > 2 && ticker.isStarted())
				{
					try {
						// An exception is printed and leaves paymentDone unchanged, so the next
						// update asks again.
						paymentDone = GameConfig.checkPayment();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// let the character bounce while waiting
				waitSpriteSpeed = (int) (waitSpriteSpeed + GameConfig.gravity);
				// Speed grows by gravity each update and the sprite moves by it; the sum is
				// truncated to int.
				waitSprite.setPosition(waitSprite.getX(), waitSprite.getY() +  waitSpriteSpeed);
				
				// Reaching y 100 clamps the sprite to that floor and resets its speed to jumpSpeed
				// + 10 for the next hop.
				if (waitSprite.getY() >= 100)
				{
					waitSpriteSpeed = GameConfig.jumpSpeed + 10;
					waitSprite.setPosition(waitSprite.getX(), 100);
				}
						
				if (paymentDone)
				{
					// The contains check keeps a removal from being queued for a sprite that is
					// not in EntityManager.
					if (EntityManager.contains(waitSprite))
					{
						EntityManager.queueRemove(waitSprite);
					}
					screen = 5;
					selection = 0;
				}
				else
				{
					if (ticker.getCount() > 6)
					{
						// Leaves the ticker idle; a retry from page 6 or row 2 of page 5 calls
						// start again.
						ticker.reset();
						ticker.stop();
						
						screen = 6;
						selection = 0;
						
						if (EntityManager.contains(waitSprite))
						{
							EntityManager.queueRemove(waitSprite);
						}


					}
				}
			}
			else
			{
				// On any page other than 4, a leftover true paymentDone is cleared, and the first
				// five billBoard sprites are removed if the first is present.
				if (paymentDone)
				{
					paymentDone = false;
					if (EntityManager.contains(billBoard.sprites[0]))
					{
						int i;
						for(i=0;i<billBoard.sprites.length;i++)
						{
							if (i<5)
							{
								EntityManager.queueRemove(billBoard.sprites[i]);
							}
						}
					}
				}
			}
			
			// Page 8 places the first five billBoard sprites 11 pixels apart at y 112 (x 100, 111,
			// 122, 133, 144), adding them only when the first is absent.
			if (screen == 8)
			{
				if (!EntityManager.contains(billBoard.sprites[0]))
				{
					int i;
					for(i=0;i<billBoard.sprites.length;i++)
					{
						if (i<5)
						{
							billBoard.sprites[i].setPosition(100+i*11, 112);
							EntityManager.queueAdd(billBoard.sprites[i]);
						}
					}
				}
				// n becomes the digit typed, -2 for erase, -3 for submit, or stays -1; only the
				// first matching key in the chain counts per update.
				int  n = -1;
				// Each digit key has a letter alias: 0/O, 1/R, 2/T, 3/Y, 4/F, 5/G, 6/H, 7/V, 8/B,
				// 9/N.
				if (KeyState.isJustPressed(KeyState.KEY_0) || KeyState.isJustPressed(KeyState.KEY_O))
				{
					// The digit is written to cell item before item advances, so the first digit
					// lands in cell 0.
					billBoard.setDigit(0, item);
					item++;
					n = 0;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_1) || KeyState.isJustPressed(KeyState.KEY_R))
				{
					billBoard.setDigit(1, item);
					item++;
					n = 1;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_2) || KeyState.isJustPressed(KeyState.KEY_T))
				{
					billBoard.setDigit(2, item);
					item++;
					n = 2;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_3) || KeyState.isJustPressed(KeyState.KEY_Y))
				{
					billBoard.setDigit(3, item);
					item++;
					n = 3;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_4) || KeyState.isJustPressed(KeyState.KEY_F))
				{
					billBoard.setDigit(4, item);
					item++;
					n = 4;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_5) || KeyState.isJustPressed(KeyState.KEY_G))
				{
					billBoard.setDigit(5, item);
					item++;
					n = 5;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_6) || KeyState.isJustPressed(KeyState.KEY_H))
				{
					billBoard.setDigit(6, item);
					item++;
					n = 6;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_7) || KeyState.isJustPressed(KeyState.KEY_V))
				{
					billBoard.setDigit(7, item);
					item++;
					n = 7;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_8) || KeyState.isJustPressed(KeyState.KEY_B))
				{
					billBoard.setDigit(8, item);
					item++;
					n = 8;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_9) || KeyState.isJustPressed(KeyState.KEY_N))
				{
					billBoard.setDigit(9, item);
					item++;
					n = 9;
				}
				
				else if (KeyState.isJustPressed(KeyState.KEY_BACKSPACE) || KeyState.isJustPressed(KeyState.KEY_SOFT_LEFT))
				{
					// Stepping back before clearing empties the last filled cell; at 0 it clears
					// cell 0 again.
					item = Math.max(0, item - 1);
					billBoard.clearCell(item);
					n = -2;
				}
				else if (KeyState.isJustPressed(KeyState.KEY_FIRE) || KeyState.isJustPressed(KeyState.KEY_SOFT_RIGHT))
				{
					// Submit only sets the flag; the comparison happens below.
					n = -3;
				}
				
				if (n >= 0)
				{
					// Appends n as the lowest digit while displtemp is under 10000: typing 1, 2, 3
					// gives 1, 12, 123. At 10000 or more, further digits still appear on billBoard
					// but no longer change displtemp, which therefore never exceeds 99999.
					if (displtemp < 10000)
					{
						displtemp = displtemp * 10;
						displtemp = displtemp + n;
					}
				}
				else if (n == -2)
				{
					// Drops the lowest digit: 123 * 0.1 is 12.3, floored to 12.
					displtemp = (int) Math.floor(displtemp * 0.1);
				}
				else if (n == -3)
				{
					// A zero displtemp submits nothing; otherwise the checksums of Main.actKey and
					// the typed number are compared and the outcome is only printed.
					if (displtemp > 0)
					{
						if (GameConfig.keyChecksum(Main.actKey) == GameConfig.codeChecksum(displtemp))
						{
							System.out.println(new StringBuffer().append("temp : ").append(displtemp).toString());
						}
						else
						{
							System.out.println("Gagal");
							System.out.println(new StringBuffer().append("temp : ").append(displtemp).toString());
						}
						
					}
				}
			}
		}
	}
	
	/**
	 * Sets closed and copies ScreenManager.startScreen into screenId when it is 1, 5 or 2; any
	 * other start value maps to 3.
	 */
	private void confirmSelection()
	{
		closed = true;
		
		if (ScreenManager.startScreen == 1)
		{
			ScreenManager.screenId = 1;
		}
		else if (ScreenManager.startScreen == 5)
		{
			ScreenManager.screenId = 5;
		}
		else if (ScreenManager.startScreen == 2)
		{
			ScreenManager.screenId = 2;
		}
		else
		{
			ScreenManager.screenId = 3;
		}
	}
	
	/**
	 * Once closed, clears the image and sprite references on every update; onRender and
	 * onLateUpdate do no work after closing, so nothing here reads them again.
	 */
	public final void onUpdate() 
	{
		if (closed)
		{
			waitSprite = null;
			
			bg = null;
			
			button_on = null;
			button_off = null;
			
			mainScreenContent = null;
			
			readme = null;
			soundOn = null;
			soundOff = null;
			regMenu = null;
			helpLink = null;
			backToMainLink = null;
			
			
			supportContent = null;
			
			backLink = null;
			
			supportContent2 = null;
			
			
			priceContent = null;
			regLink = null;
			tocLink = null;
			tocContent = null;
			
			
			please_wait = null;
			purchase_not_success = null;
			retryLink = null;
			sms_sent = null;
			enter_code = null;
			retry_purchase_tiny = null;
		}
	}
}
