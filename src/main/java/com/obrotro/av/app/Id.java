package com.obrotro.av.app;

public enum Id {
	// general settings
	ID_ACTIVE_SERVICE, ID_SECRET_TEXT, ID_PLAY_ALERT,
	// email settings
	ID_EMAIL_TRIGGER, ID_EMAIL_ON_SMS, ID_EMAIL_PREFIX, ID_GMAIL_USER, ID_GMAIL_PASS

}
