package com.player;

/**
 * Held by LrcModule as m_SongParser; no caller uses any member of it yet.
 */
public class SongParser {
}
