/*
 * Runs the menu screens as a table-driven state machine, in which each state's title, layout mode,
 * item texts, actions, positions and background come from static tables indexed by state. Key
 * presses move the selection or run the selected entry of stateActions. performAction treats
 * negative codes as commands and pushes any non-negative code as a new state. States nest on a
 * ten-deep stack that also saves each level's selection; pushState and enterState set up a state
 * on entry, and popState restores the one below. tick advances timers and the backdrop animation,
 * and render draws the current state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

    /**
     * Extra pixels between vertical menu rows.
     */
    private int rowSpacing;
    /**
     * Countdown for state 0, which starts at 4000 and opens state 5 when it reaches zero.
     */
    private int timeLeft;
    private Image background;
    public GameEngine game;
    private int state;
    public static int[][] stateTitles;
    public static int[][] stateModes;
    public static int[][] stateItems;
    public static int[][] stateActions;
    public static int[][] stateLayouts;
    public static int[][] stateBackgrounds;
    private int selection;
    private int stackDepth;
    /**
     * Parallel stacks of the states and selections beneath the current one. stackDepth counts the
     * used slots, at most 10.
     */
    private int[] stateStack;
    private int[] selectionStack;
    private boolean transitioning;
    private Font font;
    private int imageX;
    private int imageY;
    /**
     * One-shot flag, so state 0 swaps its background only once.
     */
    private boolean lowTimeWarningPending;
    private boolean blinkOn;
    /**
     * Time left before the state 4 prompt toggles.
     */
    private int blinkTimer;
    /**
     * A negative value is run once by the next tick and then cleared to 0.
     */
    private int pendingAction;
    private Hud backdrop;
    private Sequencer textBox;

    public GameScreen(GameEngine engine) {
        lowTimeWarningPending = true;
        blinkOn = false;
        game = engine;
        selection = 0;
        stateStack = new int[10];
        selectionStack = new int[10];
        timeLeft = 4000;
        backdrop = new Hud(null);
        textBox = new Sequencer();
        textBox.font = game.settings.canvas.getFont(0);
    }

    public final void tick(int delta) {
        // Only states with a nonzero backdrop animation advance it.
        if (stateBackgrounds[state][1] != 0) {
            backdrop.play(stateBackgrounds[state][1], true);
            backdrop.update(delta);
        }
        if (pendingAction < 0) {
            performAction(pendingAction);
            pendingAction = 0;
            return;
        }
        if (state == 0) {
            timeLeft -= delta;
            // timeLeft / 2000 becomes 0 once timeLeft drops below 2000, so with delta 50 the swap
            // happens on the 41st tick, at 1950.
            if (lowTimeWarningPending && timeLeft / 2000 == 0) {
                lowTimeWarningPending = false;
                setBackground(ResourceLoader.loadImage(0, 1));
            }
            if (timeLeft <= 0) {
                openState(5);
                return;
            }
        } else if (state == 4) {
            // The prompt toggles every 800 units of delta.
            blinkTimer -= delta;
            if (blinkTimer <= 0) {
                blinkOn = !blinkOn;
                blinkTimer = 800;
            }
        }
    }

    private void runSelectedAction() {
        performAction(stateActions[state][selection]);
    }

    private void performAction(int action) {
        switch (action) {
            case -17:
                // -17 and -9 both hand over to game screen 3; -9 first advances the level.
                game.nextScreen = 0;
                game.setScreen(3);
                return;
            case -16:
                // Each toggle reruns enterState so that state 9 rebuilds its on/off labels.
                game.settings.musicOn = !game.settings.musicOn;
                enterState();
                return;
            case -14:
                game.pages.selectSequence(3);
                return;
            case -13:
                game.pages.selectSequence(2);
                return;
            case -11:
                // -11 and -10 set the sound setting and then move on to state 4.
                game.settings.setSoundOn(true);
                openState(4);
                return;
            case -9:
                game.setLevel(game.level + 1);
                game.nextScreen = 0;
                game.setScreen(3);
                return;
            case -8:
                game.quit();
                return;
            case -7:
                // -7 returns to the root screen and reloads; -5 only returns.
                resetToRoot();
                game.reload();
                return;
            case -5:
                resetToRoot();
                return;
            case -4:
                game.save();
                return;
            case -3:
                game.settings.save();
                return;
            case -2:
                // -2 goes back one level without rerunning enterState.
                popState();
                return;

            case -15:
                game.settings.setSoundOn(!game.settings.soundOn);
                enterState();
                return;

            // Maps level to a state: 7 opens state 11, 6 opens state 19, and any other n
            // opens n + 12, so 0 opens state 12.
            case -12:
                int i = game.level;
                if (i == 7) {
                    i = -1;
                } else if (i == 6) {
                    i = 7;
                }
                openState(i + 12);
                return;

            case -10:
                game.settings.setSoundOn(false);
                openState(4);
                return;

            case -6:
                // -6 applies the selected slot's item to the player. If the two can't combine,
                // state 28 opens. Otherwise the item, cast to CountdownBonus, is toggled, and the
                // break leads to the check below, which does nothing because -6 is negative.
                Actor player = game.entities.getPlayer();
                Actor item = game.entities.getItem(selection);
                if (item != null && player != null) {
                    resetToRoot();
                    if (!item.canCombineWith(player)) {
                        resetToRoot();
                        openState(28);
                        return;
                    }
                    ((CountdownBonus) item).toggle();
                    break;
                }
                resetToRoot();
                return;
        }
        // Non-negative codes are state numbers and open a nested level.
        if (action > -1) {
            pushState(action);
        }
    }

    private void moveDown() {
        // Row-mode states (mode 0) ignore vertical moves.
        if (stateModes[state][0] == 0) {
            return;
        }
        switch (state) {
            default:
                selection++;
                if (selection >= stateItems[state].length) {
                    selection = 0;
                }
                break;

            case 2:
                // State 2 is a 3x2 grid, and down moves three slots, wrapping to the same column
                // of the top row: 4 becomes 7, then 1.
                selection += 3;
                if (selection >= 6) {
                    selection %= 3;
                }

        }
        refreshTextBox();
    }

    /**
     * Row-mode states step back through moveUp. In state 2 this moves one slot,
     * wrapping from 0 to 5.
     */
    private void moveLeft() {
        if (stateModes[state][0] == 0) {
            moveUp();
        }
        if (state == 2) {
            selection--;
            if (selection < 0) {
                selection = 5;
            }
        }
        // Reload the description for the new slot; refreshTextBox ignores every state but 2.
        refreshTextBox();
    }

    private void moveRight() {
        if (stateModes[state][0] == 0) {
            moveDown();
        }
        // In state 2 the slot advances by one, and 5 wraps to 0.
        if (state == 2) {
            selection++;
            if (selection >= 6) {
                selection = 0;
            }
        }
        refreshTextBox();
    }

    private void moveUp() {
        if (stateModes[state][0] == 0) {
            return;
        }
        switch (state) {
            default:
                selection--;
                if (selection < 0) {
                    selection = stateItems[state].length - 1;
                }
                break;

            case 2:
                // Up moves three slots back, wrapping into the bottom row: 1 becomes -2, then 4.
                selection -= 3;
                if (selection < 0) {
                    selection = 6 + selection;
                }

        }
        refreshTextBox();
    }

    private void resetSelection() {
        // Row-mode states always run their first item; other modes run the current selection.
        if (stateModes[state][0] == 0) {
            selection = 0;
        }
        runSelectedAction();
    }

    private void refreshTextBox() {
        if (state != 2) {
            return;
        }
        // The text id is the slot's entry that enterState filled: the item's spriteId, or 11 for
        // an empty slot.
        textBox.text = game.settings.resources.readBytes(stateItems[state][selection]);
        textBox.reset();
    }

    private void activate() {
        // Key 10 runs item 1 in a row-mode state, goes back in state 9, and leaves the menu in
        // states 2 and 3.
        if (stateModes[state][0] == 0) {
            selection = 1;
            runSelectedAction();
            return;
        }
        if (state == 9) {
            performAction(-2);
            return;
        }
        if (state == 3 || state == 2) {
            resetToRoot();
        }
    }

    public final void onKeyPressed(int key) {
        if (transitioning) {
            return;
        }
        switch (state) {
            case 4:
                // In state 4 any key but 12 runs the selected action, which is item 0 after
                // pushState.
                if (key != 12) {
                    runSelectedAction();
                    return;
                }
                break;

            default:
                break;
        }
        switch (key) {
            case 7:
                moveDown();
                return;

            case 3:
                moveLeft();
                return;

            case 5:
                moveRight();
                return;

            case 1:
                moveUp();
                return;

            case 10:
                activate();
                return;

            case 4:
                // Key 4 runs item 0 in row mode and the current selection otherwise, while key 11
                // always goes through resetSelection.
                if (stateModes[state][0] == 0) {
                    resetSelection();
                    return;
                } else {
                    runSelectedAction();
                    return;
                }

            case 11:
                resetSelection();
                return;
        }
    }

    private void resetToRoot() {
        // Empties the stack and gives control back to game screen 0.
        stackDepth = 0;
        game.setScreen(0);
    }

    public final void render(GameCanvas graphicsManager) {
        // Entry 0 of the state's background row is the fill colour.
        graphicsManager.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, stateBackgrounds[state][0]);
        if (background != null) {
            graphicsManager.graphics.drawImage(background, imageX, imageY, Graphics.TOP | Graphics.LEFT);
        }
        if (stateBackgrounds[state][1] != 0) {
            backdrop.play(stateBackgrounds[state][1], true);
            // The backdrop animation is anchored at the bottom centre of the screen.
            backdrop.draw(graphicsManager, GameCanvas.screenWidth / 2, GameCanvas.screenHeight);
        }
        switch (state) {
            default:
                break;

            case 4:
                if (blinkOn) {
                    // The blinking prompt is centred horizontally, one line plus 12 pixels above
                    // the bottom edge.
                    byte str[] = game.settings.resources.readBytes(31);
                    int w = font.textWidth(str);
                    graphicsManager.drawText(0, str, (GameCanvas.screenWidth - w) / 2, GameCanvas.screenHeight - 12 - font.height);
                }
                break;
            case 2:
                int startX = stateLayouts[state][0];
                int startY = stateLayouts[state][1];
                for (int i = 0; i < 6; i++) {
                    Item item = game.entities.getItem(i);
                    // Slots sit on a 38-pixel grid with three per row, so slot 4 lands at startX +
                    // 38, startY + 38. Sprite 100 frames the selected slot and sprite 99 frames
                    // the others.
                    int drawX = startX + (i % 3) * 38;
                    int drawY = startY + (i / 3) * 38;
                    graphicsManager.drawSprite(selection == i ? 100 : 99, drawX, drawY, 0);
                    if (item != null) {
                        item.draw(graphicsManager, drawX, drawY, 38, 38);
                    }
                }

                textBox.draw(graphicsManager);
                break;
        }
        // The title is centred, then shifted by stateTitles[state][1]; stateTitles[state][2] is an
        // absolute y. Font 0 is used for row-mode states and font 1 otherwise.
        if (stateTitles[state] != null) {
            byte str[] = game.settings.resources.readBytes(stateTitles[state][0]);
            int titleFont = stateModes[state][0] == 0 ? 0 : 1;
            int titleX = (GameCanvas.screenWidth - graphicsManager.getFont(titleFont).textWidth(str)) / 2;
            graphicsManager.drawText(titleFont, str, titleX + stateTitles[state][1], stateTitles[state][2]);
        }
        if (transitioning) {
            return;
        }
        switch (stateModes[state][0]) {
            case 0:
                // items laid out in a row
                if (stateItems[state] != null) {
                    // Items run left to right from the layout x, each followed by the gap in
                    // layout entry 2.
                    int x = stateLayouts[state][0];
                    for (int i = 0; i < stateItems[state].length; i++) {
                        int y = stateLayouts[state][1];
                        byte str[] = game.settings.resources.readBytes(stateItems[state][i]);
                        int w = font.textWidth(str);
                        graphicsManager.drawText(font.id, str, x, y);
                        x += w + stateLayouts[state][2];
                    }
                }
                break;

            case 1:
            case 2:
                // items stacked vertically and centred
                if (stateItems[state] != null && state != 2) {
                    for (int i = 0; i < stateItems[state].length; i++) {
                        // Row pitch is font height plus rowSpacing, which pushState sets to 1.
                        int y = (font.height + rowSpacing) * i;
                        y += stateLayouts[state][1];
                        byte str[] = game.settings.resources.readBytes(stateItems[state][i]);
                        int w = font.textWidth(str);
                        int x = (GameCanvas.screenWidth - w) / 2 + stateLayouts[state][0];
                        if (selection == i && stateModes[state][0] != 2) {
                            // Mode 1 marks the selected row with sprites 88 and 89, 23 pixels left
                            // of the text and 4 pixels past its right end; mode 2 shows no marker.
                            graphicsManager.drawSprite(88, x - 23, y + 1, 0);
                            graphicsManager.drawSprite(89, (x + w) - 1 + 5, y + 1, 0);
                        }
                        graphicsManager.drawText(font.id, str, x, y);
                    }
                    return;
                }
                break;

            default:
                break;
        }
    }

    public final void openState(int newState) {
        // The stack is emptied before the push, so popping from the new state returns to whichever
        // state was current here.
        transitioning = false;
        game.setScreen(1);
        stackDepth = 0;
        pushState(newState);
    }

    private void pushState(int newState) {
        // Entering state 1 starts its music.
        if (newState == 1) {
            game.settings.playMusic("begin.mid");
        }
        setBackground(null);
        rowSpacing = 1;
        font = game.settings.canvas.getFont(0);
        // Save the caller's state and selection, then start the new state at item 0. More than 10
        // nested pushes overflow the arrays.
        selectionStack[stackDepth] = selection;
        selection = 0;
        stateStack[stackDepth] = state;
        stackDepth++;
        state = newState;
        enterState();
    }

    private void enterState() {
        if (stateBackgrounds[state][1] != 0) {
            backdrop.play(stateBackgrounds[state][1], true);
        }
        switch (state) {
            case 0:
                setBackground(ResourceLoader.loadImage(0, 0));
                break;
            case 2:
                // On every entry, state 2 refills its six item ids from the inventory, using 11
                // for empty slots, and places the description box from layout entries 2 to 5.
                rowSpacing = 2;
                selection = 0;
                for (int i = 0; i < 6; i++) {
                    Actor actor;
                    if ((actor = game.entities.getItem(i)) != null) {
                        stateItems[state][i] = actor.spriteId;
                        continue;
                    }
                    stateItems[state][i] = 11;
                }
                textBox.setOrigin(stateLayouts[state][2], stateLayouts[state][3]);
                textBox.setSize(stateLayouts[state][4], stateLayouts[state][5]);
                break;

            case 4:
                setBackground(ResourceLoader.loadImage(3, 0));
                // State 4's image is top-aligned instead of vertically centred.
                imageY = 0;
                break;
            case 9:
                // State 9 picks its two labels to match the current sound and music settings.
                stateItems[state][0] = game.settings.soundOn ? 35 : 36;
                stateItems[state][1] = game.settings.musicOn ? 37 : 10;
                break;
            case 8:
                // State 8 immediately opens the level-dependent state through action -12, which
                // resets the stack.
                performAction(-12);
                break;
        }
        refreshTextBox();
    }

    private void popState() {
        // Restores only the state and selection; background, font and spacing stay as they were.
        stackDepth--;
        selection = selectionStack[stackDepth];
        state = stateStack[stackDepth];
    }

    private void setBackground(Image image) {
        background = null;
        if (image == null) {
            return;
        }
        background = image;
        // Centre the image: a 120-wide image on the 176-wide screen is drawn at x = 28.
        imageX = (GameCanvas.screenWidth - image.getWidth()) / 2;
        imageY = (GameCanvas.screenHeight - image.getHeight()) / 2;
    }

}
