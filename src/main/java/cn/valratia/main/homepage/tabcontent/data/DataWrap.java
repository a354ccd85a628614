package cn.valratia.main.homepage.tabcontent.data;

import java.util.List;

/**
 * EventBus messages between a list page and DataService: a DataLoad asks for data, the service
 * answers with a DataReturn.
 */
public class DataWrap {

    /**
     * A request. data is the tab's PageTabEntityConfig; type is 0 refresh, 1 load the next page,
     * 2 return what is already loaded.
     */
    public static class DataLoad {
        private final Object data;
        public int type;

        public DataLoad(Object data, int type) {
            this.data = data;
            this.type = type;
        }

        public Object getData() {
            return data;
        }
    }

    /**
     * The answer to a DataLoad: the rows, the page they came from, the operation (0 refresh,
     * 1 next page, 2 failure) and whether this was the last page.
     */
    public static class DataReturn {
        public final DataLoad load;
        public final List data;
        public final int page;
        public final int opType;
        public final boolean lastPage;

        public DataReturn(DataLoad load, List data, int page, int opType, boolean lastPage) {
            this.load = load;
            this.data = data;
            this.page = page;
            this.opType = opType;
            this.lastPage = lastPage;
        }
    }
}
