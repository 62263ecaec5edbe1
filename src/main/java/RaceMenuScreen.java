/*
 * Runs a multi-page race menu as a state machine keyed by the static state field: main list, mode
 * choice, settings, scrolling text, a fixed text page, exit prompt, car choice, track choice,
 * language list and race briefing. handleInput reads the InputState.keys bit mask on each call and
 * never changes page directly; it stores the target in pendingState, and the next call rebuilds
 * the row ids and row positions for that page and returns without handling keys. drawScreen paints
 * the 2D layer for the current page, while clearOffscreen paints the scrolling garage and renders
 * the turning 3D car on the car page. loadResources must run before the others because it
 * allocates the row arrays, transforms, images and car models, and releaseResources drops them.
 * Confirming the briefing copies the chosen track into GameContext through applyTrackSettings and
 * then opens the race screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

/**
 * Uses the inherited graphics, graphics3D, background, camera, textFont and headingFont fields for
 * all drawing.
 */
public final class RaceMenuScreen extends BaseScreen {

	/**
	 * Current page number, 0 to 9. Being static, it outlives the screen object, and loadResources
	 * reads it to decide which page to rebuild on entry.
	 */
	public static int state;
	/**
	 * Highlighted row in optionIds; up and down wrap it between 0 and optionCount - 1, and every
	 * page switch resets it to 0.
	 */
	private int selectedIndex;
	/**
	 * Number of rows in use in optionIds and optionY. Pages without a list set it to 0, which
	 * skips the row drawing in drawScreen.
	 */
	public int optionCount;
	/**
	 * String ids handed to textFont for each row, filled by the page switch in handleInput. Its
	 * six slots match the largest page, the main list.
	 */
	private int[] optionIds;

	/**
	 * Page to switch to on the next handleInput call, or -1 when no switch is waiting.
	 */
	private int pendingState;
	/**
	 * Result of the last drawStringLimited call on the scrolling text page; handleInput reads it
	 * on its next call.
	 */
	private boolean textEnded;
	/**
	 * Line offset passed to drawStringLimited; reset to 0 on each page switch so text pages open
	 * at the top.
	 */
	private int scrollLines;

	private Image downImage;
	private Image backImage;
	private Image menuBackground;
	/**
	 * Top y of each row, computed when a page is built.
	 */
	public int[] optionY;
	public int[] optionSizes;
	/**
	 * One model per car, indexed by selectedCar - 1. loadResources loads them only while this is
	 * null, so they are reused until releaseResources clears it.
	 */
	private Group[] carModels;
	/**
	 * Per-car transforms; each keeps the rotation accumulated by clearOffscreen, so a car resumes
	 * its angle when it is picked again.
	 */
	private Transform[] transforms;

	/**
	 * Car number 1 to 4 on the car page.
	 */
	private int selectedCar;
	/**
	 * Track number 1 to 12. In challenge mode drawScreen overwrites it from the chosen car on
	 * every frame of the car page.
	 */
	public int selectedTrack;

	private Image stripLeftImage;
	private Image stripMidImage;
	private Image headingLeftImage;
	private Image headingMidImage;
	private Image carPropertiesImage;
	private Image trackFrameImage;
	private Image[] trackImages;
	private Image okImage;
	private Image goldCupImage;
	private Image silverCupImage;
	private Image bronzeCupImage;
	private Image noCupImage;
	private Image garageImage;
	/**
	 * Counter for the blinking arrows on the settings page, advanced by drawScreen.
	 */
	private int blinkPhase;
	public Image lockImage;
	/**
	 * Language index 0 to 4, kept equal to RaceProgress.language - 1 and also used as the string
	 * id of the language name.
	 */
	public int settingIndex;
	/**
	 * Angle taken from the camera matrix that drives the horizontal scroll of the garage image.
	 */
	public float headingAngle;
	public boolean carAvailable[];
	/**
	 * Phase of the selector bob in drawSelector, stepped by 90 while bouncing is set.
	 */
	public float bounceAngle;

	static {
		state = 0;
	}

	/**
	 * Stops all sound and starts sound 1. Images stay null until loadResources; settingIndex
	 * follows the saved language, so language 1 gives index 0.
	 */
	public RaceMenuScreen() {
		downImage = null;
		backImage = null;
		menuBackground = null;
		transforms = null;
		optionCount = 0;
		stripLeftImage = null;
		stripMidImage = null;
		headingLeftImage = null;
		headingMidImage = null;
		carPropertiesImage = null;
		trackFrameImage = null;
		trackImages = null;
		blinkPhase = 0;
		settingIndex = 0;
		bouncing = false;
		GameContext.soundPlayer.stopAll();
		GameContext.soundPlayer.play(1);
		settingIndex = RaceProgress.language - 1;
		selectedIndex = 0;
		scrollLines = 0;
		selectedCar = 1;
		selectedTrack = 0;
	}

	public final void handleInput() {
		// A requested menu change is applied first and consumes this frame
		if (pendingState != -1) {
			// Each case fills optionIds for its page. The main list gets ids 11, 51, 12, 13, 14
			// and 15; the mode choice 19 and 20; settings 49, 50 and 7; the language list 0 to 4.
			// Pages 3 to 7 and 9 have no rows.
			switch (pendingState) {
			case 0:
				optionCount = 6;
				optionIds[0] = 11;
				optionIds[1] = 51;
				for (int i = 0; i < optionCount - 2; i++)
					optionIds[i + 2] = 12 + i;

				break;

			case 1:
				optionCount = 2;
				for (int i = 0; i < optionCount; i++)
					optionIds[i] = 19 + i;

				break;

			case 2:
				optionCount = 3;
				optionIds[0] = 49;
				optionIds[1] = 50;
				optionIds[2] = 7;
				break;

			case 3:
				optionCount = 0;
				break;

			case 4:
				optionCount = 0;
				break;

			case 5:
				optionCount = 0;
				break;

			case 6:
				optionCount = 0;
				break;

			case 7:
				optionCount = 0;
				break;

			case 8:
				optionCount = 5;
				for (int i = 0; i < optionCount; i++)
					optionIds[i] = i;

				break;
				
			case 9:
				optionCount = 0;
				break;
			}
			
			for (int i = 0; i < optionCount; i++) {
				optionSizes[i] = 20;
				// Rows are spaced screenHeight/8 apart, with the block shifted by half the row
				// count. With a 320 px screen and six rows, 160 + 3*40 - (6 - i)*40 gives 40, 80
				// ... 240; with three rows, 160 + 40 - (3 - i)*40 gives 80, 120 and 160.
				optionY[i] = (GameContext.screenHeight >> 1)
						+ (optionCount / 2) * (GameContext.screenHeight >> 3)
						- (optionCount - i) * (GameContext.screenHeight >> 3);
			}

			selectedIndex = 0;
			// The page switch takes effect here; setting pendingState back to -1 lets the next
			// call handle keys again.
			state = pendingState;
			pendingState = -1;
			scrollLines = 0;
			return;
		}
		// Any up or down press starts one bob of the selector, whatever the page.
		if ((InputState.keys & 0x1) != 0 || (InputState.keys & 0x2) != 0)
			bouncing = true;
		switch (state) {
		case 0:
			if ((InputState.keys & 0x1) != 0) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = optionCount - 1;
			} else if ((InputState.keys & 0x2) != 0) {
				selectedIndex++;
				if (selectedIndex >= optionCount)
					selectedIndex = 0;
			}
			if ((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0) {
				// Main list: row 0 opens the mode choice, row 1 switches to screen 5, and rows 2
				// to 5 open the page with the same number (settings, scrolling text, fixed text,
				// exit prompt).
				if (selectedIndex == 0) {
					pendingState = selectedIndex + 1;
					return;
				}
				if (selectedIndex > 1) {
					pendingState = selectedIndex;
					return;
				} else if (selectedIndex == 1) {
					GameContext.screenManager.showScreen(5);
					return;
				}
			}
			break;

		case 1:
			if ((InputState.keys & 0x1) != 0) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = optionCount - 1;
			} else if ((InputState.keys & 0x2) != 0) {
				selectedIndex++;
				if (selectedIndex >= optionCount)
					selectedIndex = 0;
			}
			if ((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0) {
				// Row 0 picks normal mode and row 1 challenge mode; either way the car page opens
				// on car 1.
				if (selectedIndex == 1)
					GameContext.challengeMode = true;
				else if (selectedIndex == 0)
					GameContext.challengeMode = false;
				pendingState = 6;
				selectedCar = 1;
				return;
			} else if ((InputState.keys & 0x20) != 0) {
				pendingState = 0;
				return;
			}
			break;

		case 2:
			if ((InputState.keys & 0x1) != 0) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = optionCount - 1;
			} else if ((InputState.keys & 0x2) != 0) {
				selectedIndex++;
				if (selectedIndex >= optionCount)
					selectedIndex = 0;
			}
			// Left (0x4) lowers the value of the highlighted row and right (0x8) raises it. Music
			// steps by 20: from 20, a left press gives 0 and turns music off, and further left
			// presses only stop the player. Effects step by 2 between 0 and 10, and the language
			// wraps from 0 to 4.
			if ((InputState.keys & 0x4) != 0) {
				if (selectedIndex == 0) {
					if (MusicSettings.enabled) {
						if (MusicSettings.volume > 0)
							MusicSettings.volume -= 20;
						GameContext.soundPlayer.applyVolume();
						if (MusicSettings.volume == 0)
							MusicSettings.enabled = false;
					} else {
						GameContext.soundPlayer.stop();
					}
				} else if (selectedIndex == 1) {
					if (GameContext.effectsEnabled) {
						if (MainMIDlet.effectsLevel > 0)
							MainMIDlet.effectsLevel -= 2;
						MainMIDlet.applyEffectsLevel();
					}
				}else if (selectedIndex == 2) {
					settingIndex--;
					if (settingIndex < 0)
						settingIndex = 4;
					RaceProgress.language = settingIndex + 1;
					textFont.loadLanguage(settingIndex);
					headingFont.loadLanguage(settingIndex);
				}
			} else if ((InputState.keys & 0x8) != 0) {
				if (selectedIndex == 0) {
					// Right turns music on first, so a press while muted both enables it and
					// raises the volume from 0 to 20; the cap test keeps 20-steps from passing
					// 100.
					if (!MusicSettings.enabled)
						MusicSettings.enabled = true;
					if (MusicSettings.enabled) {
						if (MusicSettings.volume < 100)
							MusicSettings.volume += 20;
						GameContext.soundPlayer.applyVolume();
					} else {
						GameContext.soundPlayer.stop();
					}
				} else if (selectedIndex == 1) {
					// Effects are enabled the same way before the level is raised, up to 10.
					if (!GameContext.effectsEnabled)
						GameContext.effectsEnabled = true;
					if (GameContext.effectsEnabled) {
						if (MainMIDlet.effectsLevel < 10)
							MainMIDlet.effectsLevel += 2;
						MainMIDlet.applyEffectsLevel();
					}
				}else if (selectedIndex == 2) {
					settingIndex++;
					if (settingIndex > 4)
						settingIndex = 0;
					RaceProgress.language = settingIndex + 1;
					textFont.loadLanguage(settingIndex);
					headingFont.loadLanguage(settingIndex);
				}
			}
			// Confirm on the language row opens the language list.
			if (((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0) && selectedIndex == 2) {
				pendingState = 8;
				return;
			}
			// Back returns to the main list only when no confirm bit is set in the same frame.
			if ((InputState.keys & 0x10) == 0 && (InputState.keys & 0x40) == 0
					&& (InputState.keys & 0x20) != 0) {
				pendingState = 0;
				return;
			}
			break;

		case 3:
			if ((InputState.keys & 0x1) != 0) {
				// Up clears textEnded first, so scrolling back works even after the text has
				// stopped moving down.
				if (textEnded && scrollLines > 0)
					textEnded = false;
				if (!textEnded && scrollLines > 0)
					scrollLines--;
			} else if ((InputState.keys & 0x2) != 0 && !textEnded)
				scrollLines++;
			if ((InputState.keys & 0x20) != 0) {
				pendingState = 0;
				return;
			}
			break;

		case 4:
			// Fixed text page: only back is handled.
			if ((InputState.keys & 0x20) != 0) {
				pendingState = 0;
				return;
			}
			break;

		case 5:
			// Exit prompt: confirm ends the application through InputState.app, and back returns
			// to the main list.
			if ((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0) {
				InputState.app.exit();
				return;
			} else if ((InputState.keys & 0x20) != 0) {
				pendingState = 0;
				return;
			}
			break;

		case 6:
			// Left and right wrap the car number through 1 to 4; all four carAvailable entries are
			// set true on each press.
			if ((InputState.keys & 0x4) != 0) {
				carAvailable[0] = true;
				carAvailable[1] = true;
				carAvailable[2] = true;
				carAvailable[3] = true;
				selectedCar--;
				if (selectedCar < 1)
					selectedCar = 4;
			} else if ((InputState.keys & 0x8) != 0) {
				carAvailable[0] = true;
				carAvailable[1] = true;
				carAvailable[2] = true;
				carAvailable[3] = true;
				selectedCar++;
				if (selectedCar > 4)
					selectedCar = 1;
			}
			// A car above RaceProgress.unlockedCars can be confirmed only in challenge mode.
			// Challenge mode skips the track page and goes straight to the briefing, using the
			// track that drawScreen set from the car.
			if (((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0)
					&& (selectedCar <= RaceProgress.unlockedCars || GameContext.challengeMode)) {
				GameContext.carIndex = selectedCar;
				if(GameContext.challengeMode)
					pendingState = 9;
				else
					pendingState = 7;
			} else if ((InputState.keys & 0x20) != 0)
				pendingState = 1;
			break;

		case 7:
			if ((InputState.keys & 0x4) != 0) {
				// The track number moves only outside challenge mode and wraps through 1 to 12, so
				// left from 1 gives 12.
				if (!GameContext.challengeMode) {
					selectedTrack--;
					if (selectedTrack < 1)
						selectedTrack = 12;
				}
			} else if ((InputState.keys & 0x8) != 0 && !GameContext.challengeMode) {
				selectedTrack++;
				if (selectedTrack > 12)
					selectedTrack = 1;
			}
			// Outside challenge mode, a track above RaceProgress.unlockedTracks is refused,
			// matching the lock image that drawScreen shows in place of ok.
			if (((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0)
					&& (selectedTrack <= RaceProgress.unlockedTracks || GameContext.challengeMode)) {
				pendingState = 9;
				return;
			} else if ((InputState.keys & 0x20) != 0) {
				pendingState = 6;
				return;
			}
			break;

		case 8:
			if ((InputState.keys & 0x1) != 0) {
				selectedIndex--;
				if (selectedIndex < 0)
					selectedIndex = optionCount - 1;
			} else if ((InputState.keys & 0x2) != 0) {
				selectedIndex++;
				if (selectedIndex >= optionCount)
					selectedIndex = 0;
			}
			// Language list: the row index is the language index, so it is stored as language =
			// index + 1 and loaded into both fonts. Confirm and back both return to settings.
			if ((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0) {
				RaceProgress.language = selectedIndex + 1;
				// The settings row shows and steps from settingIndex.
				settingIndex = selectedIndex;
				textFont.loadLanguage(selectedIndex);
				headingFont.loadLanguage(selectedIndex);
				pendingState = 2;
				return;
			} else if ((InputState.keys & 0x20) != 0) {
				pendingState = 2;
				return;
			}
			break;
			
		case 9:
			// The unlock test is repeated before the race starts. applyTrackSettings must run
			// first because it sets the raceScreenId that showScreen receives.
			if (((InputState.keys & 0x10) != 0 || (InputState.keys & 0x40) != 0)
					&& (selectedTrack <= RaceProgress.unlockedTracks || GameContext.challengeMode)) {
				applyTrackSettings();
				GameContext.screenManager.showScreen(GameContext.raceScreenId);
				return;
			} else if ((InputState.keys & 0x20) != 0) {
				// Back goes to whichever page led here: the car page in challenge mode and the
				// track page otherwise.
				if(GameContext.challengeMode)
					pendingState = 6;
				else
					pendingState = 7;
			}
			break;
		}
	}

	/**
	 * Scrolls the garage image with the camera heading, one screen width per 90 units of
	 * headingAngle. With a 240 px screen, a 300 px image and headingAngle 0: offset = 180*240/90 =
	 * 480 and x = 480 % 300 = 180, so copies are drawn at -120 and 180, covering the width. The
	 * copy at x - width fills the gap left of x, and the loop tiles to the right edge.
	 */
	private void drawGarageBackground(Graphics g) {
		headingAngle = AngleUtil.angle(camera.matrix[2], camera.matrix[10]);
		int offset = (int) ((headingAngle + 180.0f) * GameContext.screenWidth / 90.0f);
		int y = 0;
		int x = offset % garageImage.getWidth();
		// The clip is widened to the full screen so that a clip left by earlier drawing cannot cut
		// off the tiles.
		g.setClip(0, 0, GameContext.screenWidth, GameContext.screenHeight);
		g.drawImage(garageImage, x - garageImage.getWidth(), y, Graphics.TOP | Graphics.LEFT);
		for (; x < GameContext.screenWidth; x += garageImage.getWidth())
			g.drawImage(garageImage, x, y, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * On the car page the garage is drawn to graphics before the 3D target is bound. loadResources
	 * turned off colour clearing on background, so clear keeps that picture and the car is
	 * rendered over it.
	 */
	public final void clearOffscreen() {
		if (state == 6) {
			drawGarageBackground(graphics);
		}
		graphics3D.bindTarget(graphics);
		graphics3D.clear(background);
		if (state == 6) {
			// Locked cars are drawn with a different texture function. The texture is never switched
			// back in this method.
			if (selectedCar - 1 > RaceProgress.unlockedCars - 1) {
				Texture2D texture;
				Appearance appearance = ((Mesh) carModels[selectedCar - 1].getChild(0))
						.getAppearance(0);
				texture = appearance.getTexture(0);
				if (!GameContext.challengeMode)
					texture.setBlending(Texture2D.FUNC_BLEND);
				else
					texture.setBlending(Texture2D.FUNC_REPLACE);
				appearance.setTexture(0, texture);
			}
			// Adds 5 degrees about the y axis on each call, so a full turn takes 72 calls; only
			// the shown car's transform changes.
			transforms[selectedCar - 1].postRotate(5F, 0.0F, 1.0F, 0.0F);
			graphics3D.render(carModels[selectedCar - 1],
					transforms[selectedCar - 1]);
		}
		graphics3D.releaseTarget();
	}

	public boolean bouncing;

	/**
	 * Draws the selection strip shifted by the current bob offset. When bounceAngle reaches 360
	 * the bob ends and the angle returns to 0, so the strip stays still until the next up or down
	 * press sets bouncing again.
	 */
	private void drawSelector(int x, int y, int w) {
		if (bouncing)
			bounceAngle += 90.0F;
		if (bounceAngle >= 360F) {
			bouncing = false;
			bounceAngle = 0.0F;
		}
		// bounceAngle advances 90 per frame, so a bob lasts four frames with offsets of about 5, 0,
		// -5 and 0. The compound += truncates the float toward zero.
		float dy = 5.0F * (float) Math.sin((bounceAngle / 180F) * 3.1415927F);
		y += dy;
		drawStrip(x, y, w);
	}

	/**
	 * Builds a bar of width w from a left cap, a run of whole middle tiles and the same cap turned
	 * 180 degrees on the right. The tile count rounds down: with w = 50, a 10 px cap and 4 px
	 * tiles, (50 - 10) / 4 = 10 tiles span x + 2 to x + 42, and the right cap starts at x + 35.
	 */
	private void drawStrip(int x, int y, int w) {
		graphics.drawImage(stripLeftImage, x - 8, y + 2, 0);
		int count = (w - stripLeftImage.getWidth()) / stripMidImage.getWidth();
		for (int i = 0; i < count; i++)
			graphics.drawImage(stripMidImage, x - 8 + stripLeftImage.getWidth()
					+ i * stripMidImage.getWidth(), y + 2, 0);

		// Turned 180°, the left cap is reused as the right end of the bar.
		graphics.drawRegion(stripLeftImage, 0, 0, stripLeftImage.getWidth(),
				stripLeftImage.getHeight(), Sprite.TRANS_ROT180, (x + w) - 15, y + 2, 0);
	}

	/**
	 * Draws the bar behind heading string headingIndex: the left cap image at x, then 2 px slices
	 * of the middle image covering the text width from x + 13, then a 13 by 20 region of the cap
	 * turned 180 degrees. Callers pass the centred text x minus 13, so the text starts where the
	 * slices start. A 61 px heading gives 61 / 2 = 30 slices up to x + 73, where the right cap
	 * starts; the division drops the odd pixel.
	 */
	private void drawHeadingBar(int headingIndex, int x, int y) {
		graphics.drawImage(headingLeftImage, x, y, 0);
		int textWidth = headingFont.getStringWidth(headingIndex);
		int pieceCount = textWidth / 2;
		for (int i = 0; i < pieceCount; i++)
			graphics.drawRegion(headingMidImage, 0, 0, 2, 20, 0, x + 13 + i * 2, y,
					0);

		graphics.drawRegion(headingLeftImage, 0, 0, 13, 20, Sprite.TRANS_ROT180, x + 13 + pieceCount * 2,
				y, 0);
	}

	public final void drawScreen() {
		// The car page skips the menu background because clearOffscreen fills it with the garage
		// and car.
		if (state != 6)
			graphics.drawImage(menuBackground, 0, 0, 0);

		if (optionCount > 0) {
			for (int i = 0; i < optionCount; i++) {
				// For each row the selector is drawn first, as wide as the row text, so the text
				// lands on top of it.
				if (selectedIndex == i)
					drawSelector(GameContext.screenWidth >> 4, optionY[i] - 1,
							textFont.getStringWidth(optionIds[i]));
				textFont.drawString(optionIds[i], GameContext.screenWidth >> 4,
						optionY[i]);
			}
		}
		switch (state) {
		case 2:
			// Headings on each page are centred by taking half the string width off the screen
			// centre, with the bar placed 13 px further left for its cap.
			drawHeadingBar(0, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(0) >> 1) - 13,
					10);
			headingFont.drawString(0, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(0) >> 1), 10);

			// The volume and effects bars sit inside a 75 px outline. Volume 100 gives 100 / 4 * 3
			// - 1 = 74 px and volume 20 gives 14 px; effects level 10 gives 15 * 10 / 2 - 1 = 74
			// px and level 2 gives 14 px.
			graphics.setColor(0xffff00);
			graphics.drawRoundRect(GameContext.screenWidth >> 1, optionY[0], 75, 15,
					4, 4);

			graphics.setColor(0x528210);
			graphics.fillRoundRect((GameContext.screenWidth >> 1) + 1, optionY[0] + 1, (MusicSettings.volume / 4 * 3) - 1, 14, 4, 4);

			graphics.setColor(0xffff00);
			graphics.drawRoundRect(GameContext.screenWidth >> 1, optionY[1], 75, 15,
					4, 4);

			graphics.setColor(0x528210);
			graphics.fillRoundRect((GameContext.screenWidth >> 1) + 1, optionY[1] + 1, ((15 * MainMIDlet.effectsLevel) / 2) - 1, 14, 4, 4);
			
			// The language name uses settingIndex as a string id, the same ids 0 to 4 that the
			// language list rows show.
			for(int i = 0; i < 5; i++)
				textFont.drawString(settingIndex, (GameContext.screenWidth >> 1) + (GameContext.screenWidth >> 3), optionY[optionCount]);

			graphics.setColor(255, 255, 0);
			// blinkPhase gains 33 per frame and the arrows show while it is below 200, giving
			// about six frames on and six off; once past 400 it drops by 400, which keeps the
			// counter small.
			blinkPhase += 33;
			if (blinkPhase < 200) {
				graphics.fillTriangle((GameContext.screenWidth >> 1) + 30,
						GameContext.screenHeight - 10, (GameContext.screenWidth >> 1)
								+ 20, GameContext.screenHeight - 15,
						(GameContext.screenWidth >> 1) + 20, GameContext.screenHeight - 5);
				graphics.fillTriangle((GameContext.screenWidth >> 1) - 30,
						GameContext.screenHeight - 10, (GameContext.screenWidth >> 1)
								- 20, GameContext.screenHeight - 15,
						(GameContext.screenWidth >> 1) - 20, GameContext.screenHeight - 5);
			} else if (blinkPhase > 400)
				blinkPhase -= 400;
			break;

		case 3:
			drawHeadingBar(1, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(1) >> 1) - 13,
					10);
			headingFont.drawString(1, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(1) >> 1), 10);
			// The return value is kept for the next handleInput. While it is true, down neither
			// increases scrollLines nor shows the down arrow.
			textEnded = textFont
					.drawStringLimited(16, GameContext.screenWidth >> 4, (GameContext.screenHeight >> 3) + 20,
							((GameContext.screenHeight - (GameContext.screenHeight >> 3)) - 20),
							scrollLines);
			// The up arrow is the down image turned 180 degrees and appears once the text has been
			// scrolled.
			if (scrollLines != 0)
				graphics.drawRegion(downImage, 0, 0, downImage.getWidth(), downImage
						.getHeight(), Sprite.TRANS_ROT180,
						((GameContext.screenWidth >> 1) - (downImage.getWidth() >> 1)) - 8,
						(GameContext.screenHeight - downImage.getHeight()) - 3, 0);
			if (!textEnded)
				graphics.drawImage(downImage, (GameContext.screenWidth >> 1) + 5,
						(GameContext.screenHeight - downImage.getHeight()) - 3, 0);
			break;

		case 4:
			drawHeadingBar(2, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(2) >> 1) - 13,
					10);
			headingFont.drawString(2, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(2) >> 1), 10);
			// Six centred lines, string ids 29 to 34, placed 18 px apart starting a quarter of the
			// way down the screen.
			for (int i = 0; i < 6; i++)
				textFont.drawString(29 + i,
						(GameContext.screenWidth >> 1)
								- (textFont.getStringWidth(29 + i) >> 1),
						(GameContext.screenHeight >> 2) + i * 18);

			break;

		case 5:
			textFont.drawString(18, (GameContext.screenWidth >> 4) + 5,
					(GameContext.screenHeight >> 1) - 8);
			break;

		case 6:
			graphics.setColor(0xffffff);
			// The car number is printed at fixed coordinates that do not depend on the screen
			// size.
			textFont.drawNumber(selectedCar, 120, 250);
			drawHeadingBar(3, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(3) >> 1) - 13,
					10);
			headingFont.drawString(3, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(3) >> 1), 10);
			// Three property rows, string ids 22 to 24, each with a frame image and a red bar
			// whose length depends on the car, in steps of 20 px.
			for (int i = 0; i < 3; i++) {
				textFont.drawString(22 + i, 10, (GameContext.screenHeight >> 2) + i * 20);
				graphics.drawImage(carPropertiesImage, GameContext.screenWidth >> 1,
						(GameContext.screenHeight >> 2) + i * 20 + 5, 0);
			}

			graphics.setColor(0xff0000);
			switch (selectedCar) {
			case 1:
				for (int i = 0; i < 3; i++)
					graphics.fillRect((GameContext.screenWidth >> 1) + 1,
							(GameContext.screenHeight >> 2) + i * 20 + 6, 20, 4);

				break;

			case 2:
				graphics.fillRect((GameContext.screenWidth >> 1) + 1,
						(GameContext.screenHeight >> 2) + 6, 60, 4);
				graphics.fillRect((GameContext.screenWidth >> 1) + 1,
						(GameContext.screenHeight >> 2) + 20 + 6, 40, 4);
				graphics.fillRect((GameContext.screenWidth >> 1) + 1,
						(GameContext.screenHeight >> 2) + 40 + 6, 20, 4);
				break;

			case 3:
				graphics.fillRect((GameContext.screenWidth >> 1) + 1,
						(GameContext.screenHeight >> 2) + 6, 40, 4);
				graphics.fillRect((GameContext.screenWidth >> 1) + 1,
						(GameContext.screenHeight >> 2) + 20 + 6, 60, 4);
				graphics.fillRect((GameContext.screenWidth >> 1) + 1,
						(GameContext.screenHeight >> 2) + 40 + 6, 60, 4);
				break;

			case 4:
				graphics.fillRect((GameContext.screenWidth >> 1) + 1,
						(GameContext.screenHeight >> 2) + 6, 80, 4);
				graphics.fillRect((GameContext.screenWidth >> 1) + 1,
						(GameContext.screenHeight >> 2) + 20 + 6, 60, 4);
				graphics.fillRect((GameContext.screenWidth >> 1) + 1,
						(GameContext.screenHeight >> 2) + 40 + 6, 80, 4);
				break;
			}
			if (!GameContext.challengeMode) {
				// Outside challenge mode, a car above RaceProgress.unlockedCars shows the lock
				// image instead of ok.
				if (selectedCar > RaceProgress.unlockedCars) {
					graphics.drawImage(lockImage, (GameContext.screenWidth >> 1)
							- (lockImage.getWidth() >> 1),
							(GameContext.screenHeight >> 1) + lockImage.getHeight(), 0);
				} else {
					graphics.drawImage(okImage, GameContext.screenWidth - okImage.getWidth(),
							(GameContext.screenHeight - okImage.getHeight()), 0);
				}
			}
			else {
				// In challenge mode each car has a fixed track: 1, 5, 10 or 11. Setting it here,
				// on every frame of the car page, is what gives the briefing and
				// applyTrackSettings their track, since the track page is skipped.
				switch(selectedCar) {
					case 1:
						selectedTrack = 1;
						break;
					case 2:
						selectedTrack = 5;
						break;
					case 3:
						selectedTrack = 10;
						break;
					case 4:
						selectedTrack = 11;
						break;
				}
				graphics.drawImage(okImage, GameContext.screenWidth - okImage.getWidth(),
						(GameContext.screenHeight - okImage.getHeight()), 0);
			}
			break;

		case 7:
			drawHeadingBar(4, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(4) >> 1) - 13,
					10);
			headingFont.drawString(4, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(4) >> 1), 10);

			graphics.setColor(0xff00);
			if (!GameContext.challengeMode) {
				// The side arrows are the down image turned 90 and 270 degrees.
				graphics.drawRegion(downImage, 0, 0, downImage.getWidth(), downImage
						.getHeight(), Sprite.TRANS_ROT90, 0, (GameContext.screenHeight >> 1) - 10,
						0);
				graphics.drawRegion(downImage, 0, 0, downImage.getWidth(), downImage
						.getHeight(), Sprite.TRANS_ROT270, GameContext.screenWidth
						- downImage.getWidth(), (GameContext.screenHeight >> 1)
						- 10, 0);

				// Neighbouring tracks are drawn first and the current one last, so it sits centred
				// on top. wrapTrackNumber keeps the numbers in 1..12, and -1 turns them into array
				// indexes.
				graphics.drawImage(trackImages[wrapTrackNumber(selectedTrack - 1) - 1],
						(GameContext.screenWidth >> 1) - trackImages[0].getWidth(),
						(GameContext.screenHeight >> 1) - 35, 0);
				graphics.drawImage(trackImages[wrapTrackNumber(selectedTrack + 1) - 1],
						GameContext.screenWidth >> 1, (GameContext.screenHeight >> 1) - 35, 0);
				graphics.drawImage(trackImages[wrapTrackNumber(selectedTrack) - 1],
						(GameContext.screenWidth >> 1)
								- (trackImages[0].getWidth() >> 1),
						(GameContext.screenHeight >> 1) - 35, 0);

				graphics.drawImage(trackFrameImage, (GameContext.screenWidth >> 1)
						- (trackFrameImage.getWidth() >> 1),
						(GameContext.screenHeight >> 1) - 35, 0);
				graphics.drawRect((GameContext.screenWidth >> 1)
						- (trackFrameImage.getWidth() >> 1),
						(GameContext.screenHeight >> 1) - 35, trackFrameImage.getWidth(),
						trackImages[0].getHeight());

				// RaceProgress.cups holds one result per track, indexed by track number - 1: 0
				// shows the empty cup, 1 silver, 2 bronze and 3 gold, and any other value draws no
				// cup.
				if (RaceProgress.cups[selectedTrack - 1] == 0)
					graphics.drawImage(noCupImage, (GameContext.screenWidth >> 1)
							- (noCupImage.getWidth() >> 1),
							(GameContext.screenHeight >> 1) + (GameContext.screenHeight >> 3) + 20, 0);
				else if (RaceProgress.cups[selectedTrack - 1] == 1)
					graphics.drawImage(silverCupImage, (GameContext.screenWidth >> 1)
							- (silverCupImage.getWidth() >> 1),
							(GameContext.screenHeight >> 1) + (GameContext.screenHeight >> 3) + 20, 0);
				else if (RaceProgress.cups[selectedTrack - 1] == 2)
					graphics.drawImage(bronzeCupImage, (GameContext.screenWidth >> 1)
							- (bronzeCupImage.getWidth() >> 1),
							(GameContext.screenHeight >> 1) + (GameContext.screenHeight >> 3) + 20, 0);
				else if (RaceProgress.cups[selectedTrack - 1] == 3)
					graphics.drawImage(goldCupImage, (GameContext.screenWidth >> 1)
							- (goldCupImage.getWidth() >> 1),
							(GameContext.screenHeight >> 1) + (GameContext.screenHeight >> 3) + 20, 0);

				if (selectedTrack > RaceProgress.unlockedTracks)
					graphics.drawImage(lockImage, (GameContext.screenWidth >> 1)
							- (lockImage.getWidth() >> 1),
							(GameContext.screenHeight >> 1) - 20, 0);
				else
					graphics.drawImage(okImage, GameContext.screenWidth - okImage.getWidth(),
							(GameContext.screenHeight - okImage.getHeight()), 0);
			}
			break;

		case 8:
			// Language list page: the cap image is drawn at the right edge, and the language rows
			// come from the shared row loop above.
			graphics.drawImage(headingLeftImage, GameContext.screenWidth
					- headingLeftImage.getWidth(), 8, 0);
			headingFont.drawString(5, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(5) >> 1), 10);
			break;
			
		case 9:
			drawHeadingBar(7, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(7) >> 1) - 13,
					10);
			// Tracks 1, 2, 3, 7, 9 and 11, the ones applyTrackSettings sends to race screen 3, are
			// briefed with string 46 and one time; the other tracks use string 47 and three
			// numbers.
			if(selectedTrack != 1 && selectedTrack != 2 && selectedTrack != 3 &&
			   selectedTrack != 7 && selectedTrack != 9 && selectedTrack != 11) {
				headingFont.drawString(8, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(8) >> 1), GameContext.screenWidth >> 4);
				textFont.drawStringLimited(47, GameContext.screenWidth >> 4,
						GameContext.screenHeight >> 2, GameContext.screenHeight - (GameContext.screenHeight >> 3), scrollLines);
				// textHeight places the three numbers at textHeight - 54, - 36 and - 18 below the
				// text top, in 18 px steps ending 18 px above the bottom of the text block.
				int textHeight = textFont.getStringHeight(47, GameContext.screenWidth >> 4);
				switch(selectedTrack) {
					case 4:
						textFont.drawNumber(37000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 54));
						textFont.drawNumber(29000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 36));
						textFont.drawNumber(50000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 18));
						break;
						
					case 5:
						textFont.drawNumber(32000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 54));
						textFont.drawNumber(40000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 36));
						textFont.drawNumber(56000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 18));
						break;
						
					case 6:
						textFont.drawNumber(27000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 54));
						textFont.drawNumber(40000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 36));
						textFont.drawNumber(33000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 18));
						break;
						
					case 8:
						textFont.drawNumber(37000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 54));
						textFont.drawNumber(29000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 36));
						textFont.drawNumber(50000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 18));
						break;
					
					case 10:
						textFont.drawNumber(32000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 54));
						textFont.drawNumber(40000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 36));
						textFont.drawNumber(59000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 18));
						break;
						
					case 12:
						textFont.drawNumber(33000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 54));
						textFont.drawNumber(32000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 36));
						textFont.drawNumber(42000, GameContext.screenWidth - (GameContext.screenWidth >> 3), (GameContext.screenHeight >> 2) + (textHeight - 18));
						break;
				}
			}
			else {
				headingFont.drawString(7, (GameContext.screenWidth >> 1) - (headingFont.getStringWidth(7) >> 1), 10);
				textFont.drawStringLimited(46, GameContext.screenWidth >> 4,
						(GameContext.screenHeight >> 2) + 20, GameContext.screenHeight - (GameContext.screenHeight >> 3), scrollLines);
				int textHeight = textFont.getStringHeight(46, GameContext.screenWidth >> 4);
				switch(selectedTrack) {
					case 1:
						// The time is minutes and seconds turned into milliseconds: (1 * 60 + 33)
						// * 1000 = 93000. It also sits 18 px above the bottom of its text block.
						textFont.drawTime((1 * 60 + 33) * 1000, GameContext.screenWidth - (GameContext.screenWidth >> 2), (GameContext.screenHeight >> 2) + 20 + (textHeight - 18));
						break;
					case 2:
						textFont.drawTime((1 * 60 + 44) * 1000, GameContext.screenWidth - (GameContext.screenWidth >> 2), (GameContext.screenHeight >> 2) + 20 + (textHeight - 18));
						break;
					case 3:
						textFont.drawTime((1 * 60 + 52) * 1000, GameContext.screenWidth - (GameContext.screenWidth >> 2), (GameContext.screenHeight >> 2) + 20 + (textHeight - 18));
						break;
					case 7:
						textFont.drawTime((1 * 60 + 33) * 1000, GameContext.screenWidth - (GameContext.screenWidth >> 2), (GameContext.screenHeight >> 2) + 20 + (textHeight - 18));
						break;
					case 9:
						textFont.drawTime((1 * 60 + 51) * 1000, GameContext.screenWidth - (GameContext.screenWidth >> 2), (GameContext.screenHeight >> 2) + 20 + (textHeight - 18));
						break;
					case 11:
						textFont.drawTime((1 * 60 + 42) * 1000, GameContext.screenWidth - (GameContext.screenWidth >> 2), (GameContext.screenHeight >> 2) + 20 + (textHeight - 18));
						break;
				}
			}
			break;
		}

		// The back icon shows on every page but the main list. The ok icon shows here only on
		// pages 0, 1, 5, 8 and 9, while the car and track pages draw their own ok only when the
		// current choice can be confirmed.
		if(state != 0)
			graphics.drawImage(backImage, 2, (GameContext.screenHeight - backImage.getHeight()), 0);
		if(state != 2 && state != 3 && state != 4 && state != 6 && state != 7)
			graphics.drawImage(okImage, GameContext.screenWidth - okImage.getWidth(), (GameContext.screenHeight - okImage.getHeight()), 0);
	}

	public final void loadResources() {
		background.setImage(null);
		blinkPhase = 0;
		// Row arrays are sized 6, the largest row count of any page.
		optionSizes = new int[6];
		optionY = new int[6];
		optionIds = new int[6];

		// For pages 0, 1, 6 and 7, pendingState is set to the current page so the first
		// handleInput rebuilds its rows.
		if (state == 0) {
			optionCount = 6;
			pendingState = 0;
		}
		if (state == 1) {
			optionCount = 2;
			pendingState = 1;
		}
		if(state == 6){
			optionCount = 0;
			pendingState = 6;
		}
		if(state == 7) {
			optionCount = 0;
			pendingState = 7;
		}

		
		selectedIndex = 0;
		carAvailable = new boolean[]{true, true, true, true};
		selectedCar = 1;
		// The track chooser opens on the highest unlocked track number.
		selectedTrack = RaceProgress.unlockedTracks;
		// New transforms, so every car starts unrotated after each load.
		transforms = new Transform[4];
		for (int i = 0; i < transforms.length; i++)
			transforms[i] = new Transform();

		// The camera set here is also what drawGarageBackground reads to scroll the garage.
		camera.setPosition(0.0f, 15.0f, 30.0f);
		camera.lookAt(camera.getMatrixElement(3), camera.getMatrixElement(7),
				camera.getMatrixElement(11), 0.0f, 10F, 0.0f, 0.0f, 1.0f, 0.0f);

		// A failed load prints the stack trace and ends the block, so the images and models that
		// come after it stay null.
		try {
			backImage = Image.createImage("/7s_back.png");
			downImage = Image.createImage("/7s_down.png");
			stripLeftImage = Image.createImage("/7s_Strip1.png");
			stripMidImage = Image.createImage("/7s_Strip2.png");
			headingLeftImage = Image.createImage("/7s_HeadingStrip1.png");
			headingMidImage = Image.createImage("/7s_HeadingStrip2.png");
			carPropertiesImage = Image.createImage("/7s_carProperties.png");
			menuBackground = Image.createImage("/7s_MenuBG.png");
			trackFrameImage = Image.createImage("/trackTrans.png");
			okImage = Image.createImage("/7s_ok.png");
			goldCupImage = Image.createImage("/7s_GoldCup.png");
			silverCupImage = Image.createImage("/7s_SilverCup.png");
			bronzeCupImage = Image.createImage("/7s_BronzeCup.png");
			noCupImage = Image.createImage("/7s_Cup.png");
			// Track images are loaded from /tracks/trackImg_1.png to trackImg_12.png and indexed
			// by track number - 1.
			trackImages = new Image[12];
			for (int i = 0; i < trackImages.length; i++)
				trackImages[i] = Image.createImage("/tracks/trackImg_"
						+ (i + 1) + ".png");
			if (carModels == null) {
				carModels = new Group[4];
				carModels[0] = (Group) ModelLoader.load("/car1.m3g");
				carModels[1] = (Group) ModelLoader.load("/car2.m3g");
				carModels[2] = (Group) ModelLoader.load("/car3.m3g");
				carModels[3] = (Group) ModelLoader.load("/car4.m3g");
			}
			lockImage = Image.createImage("/7s_lock.png");
			garageImage = Image.createImage("/7s_Garrage.png");
			// Colour clearing is turned off so that graphics3D.clear in clearOffscreen keeps the
			// garage drawn beneath the car.
			background.setColorClearEnable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (MusicSettings.enabled) {
			// A pending resetVolume request sets full volume once and clears the flag before the
			// volume is applied.
			if (GameContext.soundPlayer.resetVolume) {
				MusicSettings.volume = 100;
				GameContext.soundPlayer.resetVolume = false;
			}
			GameContext.soundPlayer.applyVolume();
		}
	}

	/**
	 * Drops the references to images, models and transforms. state is kept, so the next
	 * loadResources reopens pages 0, 1, 6 or 7 where they were, and it reloads the car models
	 * because carModels is null.
	 */
	public final void releaseResources() {
		downImage = null;
		backImage = null;
		if (carModels != null)
			carModels = null;
		if (transforms != null)
			transforms = null;
		stripLeftImage = null;
		stripMidImage = null;
		headingLeftImage = null;
		carPropertiesImage = null;
		menuBackground = null;
		background.setImage(null);
		trackImages = null;
		trackFrameImage = null;
		okImage = null;
		goldCupImage = null;
		silverCupImage = null;
		bronzeCupImage = null;
		noCupImage = null;
		garageImage = null;
	}

	/**
	 * Maps menu track number 1 to 12 onto GameContext: trackIndex in a different order,
	 * raceScreenId 3 or 4, and firstSeries true for tracks 1 to 6 and false for 7 to 12. Any other
	 * number changes only trackNumber. For example, track 2 gives trackIndex 4 and screen 3.
	 */
	private void applyTrackSettings() {
		GameContext.trackNumber = selectedTrack;
		switch (selectedTrack) {
		case 1:
			GameContext.trackIndex = 0;
			GameContext.raceScreenId = 3;
			GameContext.firstSeries = true;
			break;

		case 2:
			GameContext.trackIndex = 4;
			GameContext.raceScreenId = 3;
			GameContext.firstSeries = true;
			break;

		case 3:
			GameContext.trackIndex = 1;
			GameContext.raceScreenId = 3;
			GameContext.firstSeries = true;
			break;

		case 4:
			GameContext.trackIndex = 3;
			GameContext.raceScreenId = 4;
			GameContext.firstSeries = true;
			break;

		case 5:
			GameContext.trackIndex = 2;
			GameContext.raceScreenId = 4;
			GameContext.firstSeries = true;
			break;

		case 6:
			GameContext.trackIndex = 5;
			GameContext.raceScreenId = 4;
			GameContext.firstSeries = true;
			break;

		case 7:
			GameContext.trackIndex = 7;
			GameContext.raceScreenId = 3;
			GameContext.firstSeries = false;
			break;

		case 8:
			GameContext.trackIndex = 10;
			GameContext.raceScreenId = 4;
			GameContext.firstSeries = false;
			break;

		case 9:
			GameContext.trackIndex = 6;
			GameContext.raceScreenId = 3;
			GameContext.firstSeries = false;
			break;

		case 10:
			GameContext.trackIndex = 9;
			GameContext.raceScreenId = 4;
			GameContext.firstSeries = false;
			break;

		case 11:
			GameContext.trackIndex = 11;
			GameContext.raceScreenId = 3;
			GameContext.firstSeries = false;
			break;

		case 12:
			GameContext.trackIndex = 8;
			GameContext.raceScreenId = 4;
			GameContext.firstSeries = false;
			break;
		}
	}

	/**
	 * Wraps a track number that is one step out of range: 0 becomes 12 and 13 becomes 1. Values
	 * further out pass through the same two tests, so anything below 1 gives 12 and anything above
	 * 12 gives 1.
	 */
	private static int wrapTrackNumber(int t) {
		if (t < 1)
			t = 12;
		else if (t > 12)
			t = 1;
		return t;
	}
}
