package com.palmtrends.app;

import android.app.Application;

public class ShareApplication extends Application {
}
