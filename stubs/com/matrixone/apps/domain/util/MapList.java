/*
 * Stand-in (stubs/) for the PLM server's application framework list of maps (one map an object).
 */
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

public class MapList extends ArrayList<Map<String, Object>> {
}
