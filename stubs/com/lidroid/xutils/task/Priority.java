/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) task.Priority, which no package registry serves.
 * Written from the callers in this tree; only what they use.
 */
package com.lidroid.xutils.task;

/**
 * Request priority. Queued requests of a higher priority (earlier constant) start first.
 */
public enum Priority {
    UI_TOP, UI_NORMAL, UI_LOW, DEFAULT, BG_TOP, BG_NORMAL, BG_LOW
}
