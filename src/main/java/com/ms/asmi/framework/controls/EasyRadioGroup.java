/*
 * RadioGroup that reports selection changes to an IEngine named in XML. The constructor binds
 * isContext, callService, instruct and requestCode to fields, and onAttachedToWindow resolves the
 * callService id within the root view. Each checked change calls execute(this, instruct,
 * requestCode, checkedId) on that engine. If no engine was found, the context is called instead,
 * but only when isContext is true and the context implements IEngine. The checked id rides as the
 * extra parameter, so the engine can tell which button was chosen.
 */
package com.ms.asmi.framework.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.ms.asmi.framework.R;
import com.ms.asmi.framework.egi.IEngine;
import com.ms.asmi.framework.facade.AppContext;
import com.ms.asmi.framework.struct.EAttribute;
import com.ms.asmi.framework.struct.EType;

/**
 * <pre>
 * 通过扩展原生 RadioGroup，可以在xml中直接决定绑定的点击事件，使按钮具备联动能力
 * 如果 isContext 是true，则可根据 callService 确定调用的指定实例对象
 * 在点击响应的事件中，将具体实例通过 execute 的方式实现按钮功能 
 * 用法如下：(需要在xml中引用新的）
 *   app:callService="@id/pageService"
 * </pre>
 */
public class EasyRadioGroup extends RadioGroup {
    private boolean isContext;
    /**
     * View id from callService; 0 means no reference, and the lookup is skipped.
     */
    private int rEngine;
    private IEngine engine;
    private Integer instruct;
    private String requestCode;
    private Context context;

    public EasyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        AppContext.BindViewAttributes(context, attrs, R.styleable.EasyRadioGroup
                , new EAttribute<>(R.styleable.EasyRadioGroup_isContext, Boolean.class, v->isContext = v)
                , new EAttribute<>(R.styleable.EasyRadioGroup_callService, EType.Reference, Integer.class, v->rEngine = v)
                , new EAttribute<>(R.styleable.EasyRadioGroup_instruct, Integer.class, v->instruct = v)
                , new EAttribute<>(R.styleable.EasyRadioGroup_requestCode, String.class, v->requestCode = v)
        );
        // The engine field is read when the selection changes, so an engine resolved after
        // construction is picked up here.
        this.setOnCheckedChangeListener((group, checkedId) -> {
            if (this.engine != null) {
                this.engine.execute(this, this.instruct, this.requestCode, checkedId);
            } else if (this.isContext && this.context instanceof IEngine) {
                ((IEngine) this.context).execute(this, this.instruct, this.requestCode, checkedId);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View v = this.getRootView();

        // The lookup runs only once; after the first hit, later attaches keep the same engine.
        if (rEngine != 0 && engine == null) {
            Object o = v.findViewById(this.rEngine);
            // If the found view does not implement IEngine, engine is left null and changes go to
            // the context fallback.
            if (o instanceof IEngine) {
                this.engine = (IEngine) o;
            }
        }
    }
}
