package cn.valratia.info;

/**
 * One entry of the personal dynamic (InfoStageSpacePersonalDynamic). The list is only stored and handed
 * back; no code reads an entry, so it holds nothing.
 */
public class InfoStageSpacePersonalDynamicItem {
}
