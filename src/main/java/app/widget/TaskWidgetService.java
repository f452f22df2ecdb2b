package app.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands each collection widget its rows: a TaskWidgetFactory for the widget named by the
 * intent's appWidgetId.
 */
public class TaskWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TaskWidgetFactory(getApplicationContext(), intent);
    }
}
