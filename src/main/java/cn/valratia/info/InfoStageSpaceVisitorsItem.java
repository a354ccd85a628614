package cn.valratia.info;

/**
 * One entry of the visitor list (InfoStageSpaceVisitors). The list is only stored and handed
 * back; no code reads an entry, so it holds nothing.
 */
public class InfoStageSpaceVisitorsItem {
}
