package cn.valratia.info;

/**
 * One entry of the photo list of a user (InfoStageSpaceTaPhoto). The list is only stored and handed
 * back; no code reads an entry, so it holds nothing.
 */
public class InfoStageSpaceTaPhotoItem {
}
