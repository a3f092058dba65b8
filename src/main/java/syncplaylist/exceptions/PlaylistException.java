/*
 * IOException subtype whose two constructors simply delegate to IOException's matching ones.
 */
package syncplaylist.exceptions;

import java.io.IOException;

public class PlaylistException extends IOException{

    public PlaylistException () { super(); }

    public PlaylistException(String gripe) { super(gripe); }
}
