package com.bytedance.msdk.api;

/** Stand-in for the mediation SDK's extra video settings of one network (outside code); passed through only. */
public class GDTExtraOption {
}
