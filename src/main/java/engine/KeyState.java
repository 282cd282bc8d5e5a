/*
 * Tracks keyboard state in three key sets: keys held down, keys pressed this tick and keys
 * released this tick. Each is a SortedIntMap used only for its keys, with null values. GameView's
 * key callbacks feed onKeyPressed and onKeyReleased, and the loop empties the two per-tick sets
 * once per tick. init must run before any other method here, because the maps start out null.
 */
package engine;

public final class KeyState
{
    private static SortedIntMap pressed;
    private static SortedIntMap justPressed;
    private static SortedIntMap justReleased;
    /**
     * Letter and digit codes are the values of their characters; the negative codes are device key
     * codes rather than characters.
     */
    public static int KEY_BACKSPACE = 8;
    public static int KEY_ENTER = 10;
    public static int KEY_0 = '0';
    public static int KEY_1 = '1';
    public static int KEY_2 = '2';
    public static int KEY_3 = '3';
    public static int KEY_4 = '4';
    public static int KEY_5 = '5';
    public static int KEY_6 = '6';
    public static int KEY_7 = '7';
    public static int KEY_8 = '8';
    public static int KEY_9 = '9';
    public static int KEY_A = 'a';
    public static int KEY_B = 'b';
    public static int KEY_C = 'c';
    public static int KEY_D = 'd';
    public static int KEY_E = 'e';
    public static int KEY_F = 'f';
    public static int KEY_G = 'g';
    public static int KEY_H = 'h';
    public static int KEY_I = 'i';
    public static int KEY_J = 'j';
    public static int KEY_K = 'k';
    public static int KEY_L = 'l';
    public static int KEY_M = 'm';
    public static int KEY_N = 'n';
    public static int KEY_O = 'o';
    public static int KEY_P = 'p';
    public static int KEY_Q = 'q';
    public static int KEY_R = 'r';
    public static int KEY_S = 's';
    public static int KEY_T = 't';
    public static int KEY_U = 'u';
    public static int KEY_V = 'v';
    public static int KEY_W = 'w';
    public static int KEY_X = 'x';
    public static int KEY_Y = 'y';
    public static int KEY_Z = 'z';
    public static int KEY_UP = -1;
    public static int KEY_RIGHT = -4;
    public static int KEY_DOWN = -2;
    public static int KEY_LEFT = -3;
    public static int KEY_FIRE = -5;
    public static int KEY_SOFT_LEFT = -6;
    public static int KEY_SOFT_RIGHT = -7;

    public static void init()
    {
        // These maps hold three keys and cannot grow (growBy is 0), so a fourth distinct key held
        // at once, or a fourth distinct key released within one tick, makes put throw
        // IndexOutOfBoundsException.
        KeyState.pressed = new SortedIntMap(3);
        KeyState.justPressed = new SortedIntMap(3);
        KeyState.justReleased = new SortedIntMap(3);
    }

    public static boolean isPressed(int key)
    {
        return KeyState.pressed.containsKey(key);
    }

    public static boolean isJustPressed(int key)
    {
        return KeyState.justPressed.containsKey(key);
    }

    public static boolean noKeysPressed()
    {
        if(KeyState.pressed.isEmpty())
            return true;

        return false;
    }

    public static boolean noKeysJustPressed()
    {
        if(KeyState.justPressed.isEmpty())
            return true;

        return false;
    }

    protected static void onKeyPressed(int key)
    {
        // A repeat press of a key already held changes nothing; only a new key takes a slot.
        if(!KeyState.justPressed.containsKey(key))
            KeyState.justPressed.put(key, null);
        if(!KeyState.pressed.containsKey(key))
            KeyState.pressed.put(key, null);
    }

    protected static void onKeyReleased(int key)
    {
        // Releasing a key that was not held still records it as just released.
        if(KeyState.pressed.containsKey(key))
            KeyState.pressed.removeKey(key);
        if(!KeyState.justReleased.containsKey(key))
            KeyState.justReleased.put(key, null);
    }

    protected static void clearFrameKeys()
    {
        // The held-key set is left alone, so held keys carry across ticks.
        KeyState.justPressed.clear();
        KeyState.justReleased.clear();
    }
}
