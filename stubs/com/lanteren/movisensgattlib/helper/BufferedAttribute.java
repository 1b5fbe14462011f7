// Stand-in for movisensgattlib's BufferedAttribute (renamed package, not served by any registry): an attribute that holds several samples.
package com.lanteren.movisensgattlib.helper;

import java.util.List;

public interface BufferedAttribute<T extends AbstractData> {
    List<T> getData();
}
