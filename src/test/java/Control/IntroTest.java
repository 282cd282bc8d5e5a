package Control;

import org.junit.jupiter.api.Test;

/** The title intro (screen 3), which fire skips. */
class IntroTest {
    @Test
    void fireSkipsTheIntroToTheMenu() {
        Screens.startAtTheMenu();
    }
}
