/*
 * Stand-in (stubs/) for the PLM server client API's list of files.
 */
package matrix.db;

import java.util.ArrayList;

public class FileList extends ArrayList<File> {
}
