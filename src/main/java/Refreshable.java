public interface Refreshable {

    void refresh();

    boolean needsRefresh();

}
