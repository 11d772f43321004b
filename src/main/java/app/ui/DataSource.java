package app.ui;

import java.util.List;

/**
 * Source of the items a films screen list shows.
 */
public interface DataSource {

    List getItems();
}
