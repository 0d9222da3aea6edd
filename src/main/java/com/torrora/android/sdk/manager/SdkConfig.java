package com.torrora.android.sdk.manager;

import com.torrora.android.sdk.http.bean.Version;

/** The SDK's settings a game sets before login, plus the version the init data carries. */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public boolean showLogo;
    /** Account (e-mail) login off: LoginFragment arranges the guest and Facebook rows instead. */
    public boolean accountLoginDisabled;
    /** Keeps the switch page's landscape layout from going compact. */
    public boolean disableCompactLayout;
    public boolean useMainLogin;
    public boolean useAltLogin;
    public boolean menuEnabled;
    public boolean servicesAndPrivacyPolicy;
    public boolean facebookLargeBtn;
    /** Turns Crashlytics collection off (set before init). */
    public boolean crashlyticsDisabled;
    private Version version;

    public static SdkConfig getInstance() {
        return instance;
    }

    public boolean showLoginServicesAndPrivacyPolicy() {
        return servicesAndPrivacyPolicy;
    }

    public boolean showFacebookLargeBtn() {
        return facebookLargeBtn;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
