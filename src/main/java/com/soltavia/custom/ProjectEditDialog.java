/*
 * Shows a fixed-size, centered dialog that either creates a project or edits an existing one,
 * depending on which constructor runs: with no project it offers an add button, and with a project
 * it offers delete. Both modes share the position counter, the eight-color picker and the name
 * field. In edit mode each change of title, position or color goes to the EditListener at once. In
 * create mode these stay local until the add button sends title, position and color together
 * through onProjectCreated. Construction runs initView, which binds views before wiring inputs and
 * refreshing the index, since both later steps read the bound views.
 */
package com.soltavia.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.ProjectDetailContent;
import com.soltavia.lite.R;

public class ProjectEditDialog extends Dialog {
    // 8种颜色按钮根布局id
    private static final int[] colorRootIds = {
            R.id.color_root_1, R.id.color_root_2, R.id.color_root_3, R.id.color_root_4,
            R.id.color_root_5, R.id.color_root_6, R.id.color_root_7, R.id.color_root_8 };
    // 8种颜色按钮选中图片id
    private static final int[] colorSelectIds = {
            R.id.color_select_1, R.id.color_select_2, R.id.color_select_3, R.id.color_select_4,
            R.id.color_select_5, R.id.color_select_6, R.id.color_select_7, R.id.color_select_8 };

    private static final int[] colorValues = { 0xFF8D7623, 0xFFF24F53, 0xFFFE7C67, 0xFFFFB400,
            0xFF96D757, 0xFF2BBA2A, 0xFF3FA9F5, 0xFF8E6FD8 };

    /**
     * 1-based slot of the project; refreshIndex disabling the buttons at 1 and at total is the
     * only bound on the prev and next handlers.
     */
    private int position;
    private int total;
    
    /**
     * Title held at construction, sent back on dismiss if the name field was left blank.
     */
    private String originalTitle;
    private ProjectDetailContent project;

    private Context context;
    private RelativeLayout[] colorRoots = new RelativeLayout[8];
    private ImageView[] colorSelects = new ImageView[8];
    private RelativeLayout prevLayout;
    private TextView prevText;
    private RelativeLayout nextLayout;
    private TextView nextText;
    private TextView indexText;
    private EditText nameEdit;
    private RelativeLayout confirmLayout;
    private TextView confirmText;
    private ImageView closeButton;

    private EditListener listener;

    private Window window = null;
    public interface EditListener {
        void onProjectDeleted(Object project);

        void onTitleChanged(Object project, String title);

        void onPositionChanged(Object project, int position);

        void onProjectCreated(String title, int position, int color);

        void onColorSelected(Object project, int color);
    }

    /**
     * Create mode: the new project takes the slot after the existing ones and total grows to
     * match, e.g. total 4 gives position 5 of 5, so next starts disabled.
     */
    public ProjectEditDialog(Context context, int total, EditListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.position = total + 1;
        this.total = this.position;
        this.listener = listener;
        initView();
    }

    public ProjectEditDialog(Context context, ProjectDetailContent project, int position, int total, EditListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.project = project;
        this.position = position;
        this.total = total;
        this.listener = listener;
        this.originalTitle = project.getProject_title();
        initView();
    }
    
    private void initView() {
        setContentView(R.layout.dialog_edit_project);
        window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes(); //获取Window的layoutParams
        window.setGravity(Gravity.CENTER);
        // Fixed 270 x 374 dp size, converted to pixels for the window attributes.
        layoutParams.height = SoltaviaUtils.dpToPx(374.0f);
        layoutParams.width = SoltaviaUtils.dpToPx(270.0f);
        window.setAttributes(layoutParams);
        // bindViews must run first, because setupInputs and refreshIndex dereference the views it
        // looks up.
        bindViews();
        setupInputs();
        refreshIndex();
        setCancelable(true);
        setCanceledOnTouchOutside(true); //点击dialog的外面就会取消Dialog
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The text watcher reports each edit, including an empty one, so a blank name on
                // close sends the held original title to undo it; create mode has no project and
                // skips this.
                if (project != null && listener != null && nameEdit.getText().toString().trim().equals("") ) {
                    listener.onTitleChanged(project, originalTitle);
                }
            }
        });
    }

    private void bindViews() {
        nameEdit = (EditText) ProjectEditDialog.this.findViewById(R.id.edit_name);
        prevLayout = (RelativeLayout) ProjectEditDialog.this.findViewById(R.id.btn_move_pre);
        prevLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no bounds check here: refreshIndex disables this button at position 1,
                // and the next button at total, right after each change.
                --position;
                refreshIndex();
                if (project != null && listener != null) {
                    listener.onPositionChanged(project, position);
                }
            }
        });
        nextLayout = (RelativeLayout) findViewById(R.id.btn_move_next);
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++position;
                refreshIndex();
                if (project != null && listener != null) {
                    listener.onPositionChanged(project, position);
                }
            }
        });
        prevText = (TextView) ProjectEditDialog.this.findViewById(R.id.text_move_pre);
        nextText = (TextView) ProjectEditDialog.this.findViewById(R.id.text_move_next);
        indexText = (TextView) findViewById(R.id.text_index);
        confirmLayout = (RelativeLayout) findViewById(R.id.btn_confirm);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectEditDialog.this.dismiss();
            }
        });

        // colorValue is copied into a final local so each click listener keeps its own swatch's
        // color.
        for (int i = 0; i < 8; i++) {
        	final int colorValue = colorValues[i];
            colorRoots[i] = (RelativeLayout) findViewById(colorRootIds[i]);
            colorRoots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightColor(colorValue);
                    if (project != null && listener != null) {
                        listener.onColorSelected(project, colorValue);
                    }
                }
            });
            colorSelects[i] = (ImageView) findViewById(colorSelectIds[i]);
        }

        confirmText = (TextView) findViewById(R.id.btn_confirm_text);
    }

    /**
     * Makes the matching swatch's mark visible and every other mark invisible; a color not found
     * in colorValues leaves all marks as they were.
     */
    private void highlightColor(int color) {
        for (int i = 0; i < colorValues.length; ++i) {
            if (colorValues[i] == color) {
               for (int index = 0; index < colorSelects.length; ++index) {
                   if (i == index)
                       colorSelects[index].setVisibility(View.VISIBLE);
                   else
                       colorSelects[index].setVisibility(View.INVISIBLE);
               }
               break;
            }                                         
        }
    }

    /**
     * Reads the selection back from the marks' visibility and takes the first visible one; with
     * none visible it falls back to the first palette color.
     */
    private int selectedColor() {
        for (int index = 0; index < colorSelects.length; ++index) {
            if (colorSelects[index].getVisibility() == View.VISIBLE) {
                return colorValues[index];
            }
        }
        return colorValues[0];
    }

    private void setupInputs() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The limit counts the trimmed text, so leading and trailing spaces do not count
                // toward the five characters.
                String title = s.toString().trim();
                if (title.length() > 5) {
                	SoltaviaUtils.showToast("名字不能超过5个字", 10);
                	// setText fires this watcher again with the five-character text, which then
                	// takes the else branch and reports it; e.g. typing a sixth character after
                	// "abcde" leaves "abcde" and reports that title.
                	nameEdit.setText(title.substring(0, 5));
                        // Puts the cursor at the end of the shortened text.
                        nameEdit.setSelection(5);
                	
                } else {
                	if (project != null && listener != null) {
                		listener.onTitleChanged(project, title);
                	}
                }       
            }
        });

        if (project == null) {
            confirmText.setText("添加");
            confirmLayout.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View v) {
                	String projectTitle = nameEdit.getText().toString().trim();
                	if ( projectTitle.equals("") ) {
                		SoltaviaUtils.showToast("名字不能为空", 10);
                	} else {
                    	// A title that JobManager already reports is rejected with a toast, and
                    	// the dialog stays open.
                    	boolean contains = JobManager.getInstance().hasProjectTitle(projectTitle);
                		if(contains) {
                			SoltaviaUtils.showToast("已经存在当前分类", 10);
                		} else {
                	        if (listener != null) {
                	        	listener.onProjectCreated(projectTitle, position, selectedColor());
                                // Dismiss only follows a reported creation; with no listener the
                                // add button closes nothing.
                                ProjectEditDialog.this.dismiss();
                	        }
                		}
                	}
                }
            });
            // Preselects the first color so selectedColor has a visible mark to read.
            highlightColor(colorValues[0]);
        } else {
            confirmText.setText("删除");
            // This runs after the watcher is attached, so filling in the current title already
            // reports it once through onTitleChanged, shortened if it is over five characters.
            nameEdit.setText(project.getProject_title());
            nameEdit.setSelection(project.getProject_title().length());
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is not immediate; it waits for confirmation in a second dialog.
                    showDeleteDialog(project);
                }
            });
            highlightColor(project.getColor());
        }
    }

    /**
     * Shows the 1-based position and greys out a move button at either end; with total 1 both
     * buttons are disabled.
     */
    private void refreshIndex() {
        indexText.setText("" + position);
        if (position == 1) {
            prevLayout.setEnabled(false);
            prevText.setTextColor(0xFFC0C0C0);
        } else {
            prevLayout.setEnabled(true);
            prevText.setTextColor(0xFF555555);
        }
        if (position == total) {           
            nextLayout.setEnabled(false);
            nextText.setTextColor(0xFFC0C0C0);
        } else {
            nextLayout.setEnabled(true);
            nextText.setTextColor(0xFF555555);
        }
    }

    /**
     * Confirming reports the deletion and then also closes this edit dialog; the cancel button has
     * an empty handler and leaves the edit dialog open.
     */
    public void showDeleteDialog(final ProjectDetailContent project) {
    	DialogFactory.createAlertDialog(context, "删除项目“" + project.getProject_title() + "”?")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                        if (listener != null) {
                            listener.onProjectDeleted(project);
                        }
                        ProjectEditDialog.this.dismiss();
					}
    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    		        @Override
				public void onClick(DialogInterface dialog, int which) {
				}
    	}).show();
    }
}
