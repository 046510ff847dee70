package com.feedback;

/**
 * Stand-in for the Umeng feedback SDK's notification kinds.
 */
public enum NotificationType {
	NotificationBar
}
