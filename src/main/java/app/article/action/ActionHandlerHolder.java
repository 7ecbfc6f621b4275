/*
 * Keeps one shared ArticleActionHandler reachable app-wide through a lazily created singleton;
 * getHandler returns null until setHandler is called, and each later setHandler replaces the
 * earlier handler.
 */
package app.article.action;

/**
 * Holder that saves the action handler of {@link ArticleActionHandler}.
 *
 * 保存ArticleActionHandler的实例，以便在Insight内部调用其方法。
 */

public class ActionHandlerHolder {
    private static ActionHandlerHolder instance;
    private ArticleActionHandler handler;

    public static ActionHandlerHolder getInstance(){
        if(instance == null){
            instance = new ActionHandlerHolder();
        }
        return instance;
    }

    public void setHandler(ArticleActionHandler handler){
        this.handler = handler;
    }

    public ArticleActionHandler getHandler() {
        return handler;
    }

}
