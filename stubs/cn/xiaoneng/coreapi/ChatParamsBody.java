package cn.xiaoneng.coreapi;

/** Stand-in for Ntalker's chat parameters. */
public class ChatParamsBody {
    public String startPageTitle;
    public String startPageUrl;
    public String erpParam;
    public final ItemParams itemparams = new ItemParams();

    public static class ItemParams {
        public int appgoodsinfo_type;
        public int clientgoodsinfo_type;
        public int clicktoshow_type;
        public String goods_id;
    }
}
