/*
 * Browses external storage one folder at a time, starting at its root. show() rebuilds the list
 * for one directory and records it in current. enter() and back() move down or up a level. The
 * hardware back key moves up until the root is reached and then falls through to the default
 * handling.
 */
package com.pribevo.app.asiptest.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.app.asiptest.adapter.FileSelectAdapter;
import com.pribevo.app.asiptest.bean.FileBean;
import com.pribevo.app.asiptest.utils.CompactUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.linphone.R;

/**
 * 选择本地文件：从外部存储根目录逐级浏览，选中的文件以"result"返回
 */
public class FileSelectActivity extends BaseActivity implements View.OnClickListener {

    ListView listview;
    TextView tv_title;
    File root = Environment.getExternalStorageDirectory();
    /**
     * Directory now listed; it equals root only at the top level, which decides whether an up row
     * is shown and how the back key behaves.
     */
    File current;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        CompactUtil.setTranslucentStatus(getWindow());
        dealFloaingView();
        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listview = (ListView) findViewById(R.id.listview);
        show(root);
    }

    /**
     * 列出目录：非根目录时先是“返回上级”，然后是子目录、文件，各按名称排序
     */
    void show(File dir) {
        current = dir;
        tv_title.setText(dir.equals(root) ? "选择文件" : dir.getName());
        List<FileBean> list = new ArrayList<>();
        if (!dir.equals(root)) {
            FileBean up = new FileBean();
            up.setName("返回上级");
            // Type -1 marks the synthetic up row; entries below use 1 for a directory and 0 for a
            // file.
            up.setType(-1);
            up.setPath(dir.getParent());
            list.add(up);
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the directory can't be read; the page then shows only the up
        // row, or nothing at root.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Directories sort before files, and within each group names compare
                    // case-insensitively.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : files) {
                // Hidden entries are skipped and never listed.
                if (f.isHidden()) {
                    continue;
                }
                FileBean bean = new FileBean();
                bean.setName(f.getName());
                bean.setPath(f.getAbsolutePath());
                bean.setType(f.isDirectory() ? 1 : 0);
                int dot = f.getName().lastIndexOf('.');
                // Suffix is the lowercased text after the last dot, e.g. "Report.PDF" gives "pdf";
                // directories and names without a dot get "".
                bean.setSuffix(f.isDirectory() || dot < 0 ? "" : f.getName().substring(dot + 1).toLowerCase());
                list.add(bean);
            }
        }
        listview.setAdapter(new FileSelectAdapter(this, list, this));
    }

    public void enter(FileBean dir) {
        show(new File(dir.getPath()));
    }

    public void back() {
        show(current.getParentFile());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At root the key falls through to the default, which closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && !current.equals(root)) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        }
    }
}
