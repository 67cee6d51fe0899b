package com.qiyukf.desk.protocol;

import java.io.Serializable;

/**
 * Marker interface for models that can be bound from JSON, e.g. nested
 * objects and list items.
 */
public interface JsonModel extends Serializable {

}
