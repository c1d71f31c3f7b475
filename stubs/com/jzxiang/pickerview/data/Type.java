package com.jzxiang.pickerview.data;

/**
 * A small working replacement, part of the stand-in for the wheel time-picker dialog library
 * (com.jzxiang.pickerview) that VolumeFragment was written against (not served by any registry):
 * which wheels the dialog shows. Only the type VolumeFragment uses is here.
 */
public enum Type {
    HOURS_MINS
}
