package com.brirovio.sina.libcommon.zhiboentity;

import java.io.Serializable;

/**
 * Common base of the downloadable entities (Music); it carries no state.
 */
public class EntityBase implements Serializable {
}
