package cn.valratia.main.homepage.tabcontent.data;

import java.util.List;

/**
 * A paged source of list rows for one home tab. The loader reports each answer to the listener
 * set with setResponseListener (or its other name, setDataResponse).
 */
public abstract class IDataSurport {

    /**
     * Receives each page: opType 0 is a refresh (replace), 1 is a further page (append), 2 a
     * failure (data null). isLastPage is true when no further page is expected.
     */
    public interface IDataResponse<T> {
        void onResponse(List<T> data, int opType, boolean isLastPage);
    }

    protected IDataResponse dataResponse;

    public void setResponseListener(IDataResponse response) {
        this.dataResponse = response;
    }

    public void setDataResponse(IDataResponse response) {
        this.dataResponse = response;
    }

    /**
     * The value of the banner list's "tab" parameter for this source.
     */
    public abstract String getTabParam();
}
