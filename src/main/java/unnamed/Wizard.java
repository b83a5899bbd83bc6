package unnamed;

/**
 * The set-up wizard on the first start (the one WizardFrame the program has).
 * Pages: 0 licence agreement, 1 registration data, 2 send the evaluation
 * registration or not, 3 send it, 4 sent, 5 key file import, 6 installation,
 * 7 browser proxy set-up, 8 licence imported, 9 finish, 12 licence declined.
 * Finishing or skipping writes the settings file and goes on into the main
 * window (WebAssistant.startMain).
 */
public class Wizard extends WizardFrame {

    // the page that follows each page in the sequence; -1 ends the wizard
    public static final int[] nextPages = { 1, 2, 3, 5, 5, 6, 7, 9, 6, -1, -1, -1, 0 };

    public Wizard() {
        super("MM3-WebAssistant Professional");
        pages = new BasePanel[13];
    }

    public final void start() {
        buildUi(0);
    }

    public final BasePanel createPage(int pageNo) {
        // Pages 10 and 11 return null, and showPage ignores a null page.
        switch (pageNo) {
            case 0:
                return new LicensePanel(this);
            case 1:
                return new SettingsPanel(this);
            case 2:
                return new RegistrationOptionsPanel(this);
            case 3:
                return new SendRegistrationPanel(this);
            case 4:
                return new InfoPanel(this, 706, 707, null, 700, -1, true);
            case 5:
                return new KeyImportPanel(this);
            case 6:
                return new InstallPanel(this, true);
            case 7:
                return new ProxySetupPanel(this, true);
            case 8:
                return new InfoPanel(this, 711, 712, new String[] { License.getDisplayName() }, 700, -1, true);
            case 9:
                return new InfoPanel(this, 713, 714,
                                     new String[] { AppState.settings.proxyHost, Integer.toString(AppState.settings.proxyPort) },
                                     701, -1, true);
            case 12:
                return new InfoPanel(this, 715, 716, null, 703, 0, false);
        }
        return null;
    }

    // -1 = the next page in the sequence, otherwise the page to show
    public final void goToPage(int page) {
        // -1 looks up the follower; if that is -1 too, the wizard finishes.
        if (page == -1)
            page = nextPages[currentIndex];
        if (page == -1) {
            finish();
        }
        else {
            // Clears status slot 2 before each page change.
            showStatus(2, -1);
            showPage(page);
        }
    }

    public final void finish() {
        exitOrFinish(false);
    }

    public final void onFinished() {
        // The settings are written before the main window opens.
        new SettingsFile().saveFile(AppState.settings);
        WebAssistant.startMain();
    }
}
