/*
 * Binds a list of UnitDept entries to RecyclerView rows. Each row shows the unit name, an optional
 * department line and an optional block of class paths. The adapter keeps the list it was given,
 * and setItems replaces that list's contents in place.
 */
package app.mine.info;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.mine.UnitDept;

import app.common.util.StringUtils;

import java.util.List;

public class UnitDeptAdapter extends RecyclerView.Adapter<UnitDeptAdapter.UnitDeptViewHolder> {
    public List<UnitDept> unitDepts;

    public UnitDeptAdapter(List<UnitDept> unitDepts) {
        this.unitDepts = unitDepts;
    }

    /**
     * Clears and refills the same list instance, so the list given to the constructor must be
     * mutable. This method does not notify the RecyclerView itself.
     */
    public void setItems(List<UnitDept> unitDepts) {
        this.unitDepts.clear();
        this.unitDepts.addAll(unitDepts);
    }

    @Override
    public void onBindViewHolder(@NonNull UnitDeptViewHolder holder, int position) {
        UnitDept unitDept = getItem(position);
        UserUnitItem unit = unitDept.getUnit();
        holder.nameText.setText(unit.getName());
        DeptDesc dept = unitDept.getDept();
        // With no department the line is hidden, so a recycled row does not keep the previous
        // row's text.
        if (dept != null) {
            holder.deptText.setText(dept.getDeptDesc());
            holder.deptText.setVisibility(View.VISIBLE);
        } else {
            holder.deptText.setVisibility(View.GONE);
        }

        // Hidden first so that a recycled row does not keep class text from an earlier item when
        // this one has none.
        holder.clazzText.setVisibility(View.GONE);
        List<UserUnitClass> clazzList = unitDept.getClazzList();
        if (clazzList != null && !clazzList.isEmpty()) {
            StringBuilder text = new StringBuilder();
            for (UserUnitClass clazz : clazzList) {
                // Each class after the first starts on a new line.
                text.append(text.length() > 0 ? "\n" : "");
                int start = text.length();
                // Empty group names add nothing, and a backslash separator is added only once this
                // class's line has text. Example: "A", "B", "C" gives "A\B\C", while "", "B", "C"
                // gives "B\C".
                text.append(StringUtils.isEmpty(clazz.getGroup1Name()) ? "" : clazz.getGroup1Name());
                text.append(text.length() > start && !StringUtils.isEmpty(clazz.getGroup2Name()) ? "\\" : "")
                        .append(StringUtils.isEmpty(clazz.getGroup2Name()) ? "" : clazz.getGroup2Name());
                text.append(text.length() > start && !StringUtils.isEmpty(clazz.getGroup3Name()) ? "\\" : "")
                        .append(StringUtils.isEmpty(clazz.getGroup3Name()) ? "" : clazz.getGroup3Name());
            }
            // Shown only when something was built, so classes whose names are all empty leave the
            // row's class text hidden.
            if (text.length() > 0) {
                holder.clazzText.setText(text.toString());
                holder.clazzText.setVisibility(View.VISIBLE);
            }
        }
    }

    public UnitDept getItem(int position) {
        return unitDepts.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return unitDepts != null ? unitDepts.size() : 0;
    }

    @NonNull
    @Override
    public UnitDeptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_unit_dept, parent, false);
        return new UnitDeptViewHolder(root);
    }

    public static class UnitDeptViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView deptText;
        public TextView clazzText;

        public UnitDeptViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_unit);
            deptText = itemView.findViewById(R.id.tv_dept);
            clazzText = itemView.findViewById(R.id.tv_clazz);
        }
    }
}
