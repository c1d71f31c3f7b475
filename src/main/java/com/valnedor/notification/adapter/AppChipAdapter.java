package com.valnedor.notification.adapter;

/**
 * Only named as a field type in EditRuleActivity; nothing creates or calls it.
 */
public class AppChipAdapter {
}
