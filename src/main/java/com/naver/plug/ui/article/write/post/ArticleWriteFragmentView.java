/*
 * Edits a WritingArticle in place. onViewCreated fills the subject and the first content from the
 * article, and the board picker writes the chosen board into its menuId. The menus request labels
 * the current board. Save copies both fields back into the article, and save() checks
 * getSaveErrorMessage before posting to "articles". On success it goes back and posts an
 * ArticleWrittenEvent carrying a small Article built from the response.
 */
package com.naver.plug.ui.article.write.post;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.MenuDialogHelper;
import com.naver.plug.cafe.ui.tabs.TabsController;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.ui.article.write.post.event.ArticleWrittenEvent;
import com.naver.plug.ui.base.PlugFragmentView;

/**
 * The write screen over the tabs: the board (picked from the board list), the subject and the
 * text of a WritingArticle. Save checks the article, posts it, and tells the lists.
 */
public class ArticleWriteFragmentView extends PlugFragmentView {
    /**
     * Changed directly by the board picker and the save button. Its first content must be a Text.
     */
    private final WritingArticle article;

    public ArticleWriteFragmentView(Context context, WritingArticle article) {
        super(context, R.layout.fragment_write);
        this.article = article;
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        final TextView menuName = (TextView) view.findViewById(R.id.menu_name);
        final EditText subject = (EditText) view.findViewById(R.id.subject);
        final EditText text = (EditText) view.findViewById(R.id.text);
        subject.setText(article.getSubject());
        // The first content is cast to Text, so this relies on contents holding a Text at index 0.
        text.setText(((Text) article.getContents().get(0)).getText());
        menuName.setOnClickListener(v -> MenuDialogHelper.loadAndShowMenus(getContext(), article.getMenuId(), menu -> {
            // the "all articles" entry is no board to write in
            article.setMenuId(menu.getMenuId() == Menu.ALL_ARTICLES_ID ? -1 : menu.getMenuId());
            menuName.setText(article.getMenuId() == -1 ? getContext().getString(R.string.select_menu_button) : menu.getMenuName());
        }));
        view.findViewById(R.id.back).setOnClickListener(v -> TabsController.back());
        view.findViewById(R.id.save).setOnClickListener(v -> {
            // Edits are copied into the article before save(), so both validation and toJson() see
            // the current text.
            article.setSubject(subject.getText().toString());
            ((Text) article.getContents().get(0)).setText(text.getText().toString());
            save();
        });
        // Labels the board whose id equals the article's menuId; with no match, such as -1, the
        // label keeps the layout's text.
        CafeRequests.menusRequest.execute(getContext(), new RequestListener<Responses.MenuListResponse>() {
            @Override
            public void onSuccess(@NonNull Responses.MenuListResponse response) {
                for (Menu menu : response.menus) {
                    if (menu.getMenuId() == article.getMenuId()) {
                        menuName.setText(menu.getMenuName());
                    }
                }
            }
        });
    }

    private void save() {
        String error = article.getSaveErrorMessage();
        // A non-null message stops the save and is shown as a toast, with no request made.
        if (error != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Parameters follow the request type as alternating names and values; the contents are
        // sent as the article's JSON.
        new Request<>("POST", "articles", Responses.ArticleMenuResponse.class,
                "menuId", article.getMenuId(), "subject", article.getSubject(), "contents", article.toJson(), "articleId", article.getArticleId())
                .showProgress(true)
                .execute(getContext(), new RequestListener<Responses.ArticleMenuResponse>() {
                    @Override
                    public void onSuccess(@NonNull Responses.ArticleMenuResponse response) {
                        // Only the id, board and subject are set; ids come from the server and the
                        // subject from the local article.
                        Article written = new Article();
                        written.articleId = response.articleId;
                        written.menuId = response.menuId;
                        written.subject = article.getSubject();
                        Toast.makeText(getContext(), R.string.article_save_complete_message, Toast.LENGTH_SHORT).show();
                        // Goes back first, then tells subscribers through the bus.
                        TabsController.back();
                        EventBus.post(new ArticleWrittenEvent(written));
                    }

                    @Override
                    public void onFailure(@NonNull PlugError error) {
                        // On failure the screen stays open with the edits kept in the article.
                        Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
