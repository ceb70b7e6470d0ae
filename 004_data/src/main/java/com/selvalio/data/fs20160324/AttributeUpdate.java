package com.selvalio.data.fs20160324;

/**
 * Attribute update for one path of a deduplicated copy. Nothing reads or writes its contents yet.
 */
public class AttributeUpdate {
}
