package cn.valratia.info;

/**
 * One entry of the photo detail list (InfoStageSpacePhotoDetailList). The list is only stored and handed
 * back; no code reads an entry, so it holds nothing.
 */
public class InfoStageSpacePhotoDetailListItem {
}
