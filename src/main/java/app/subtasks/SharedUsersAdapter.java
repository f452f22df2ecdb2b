/*
 * Lists the email addresses shared on a task list in a RecyclerView and marks the row whose
 * address equals the list's admin email with a badge. Both values are read once from the TaskList
 * in the constructor, so later changes to that list are not seen by this adapter.
 */
package app.subtasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.database.TaskList;

import java.util.List;

public class SharedUsersAdapter extends RecyclerView.Adapter {

    private final List sharedUserEmails;
    private final String adminEmail;

    public SharedUsersAdapter(TaskList taskList) {
        this.sharedUserEmails = taskList.getSharedUserEmails();
        this.adminEmail = taskList.getAdminEmail();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_shared_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmail((UserViewHolder) holder, position);
    }

    public void bindEmail(UserViewHolder holder, int position) {
        // Each entry of sharedUserEmails is cast to String, so the list must hold only email
        // strings.
        String email = (String) sharedUserEmails.get(position);
        holder.bind(email, isAdmin(email));
    }

    private boolean isAdmin(String email) {
        // A null admin email or a null row email never matches, so no row shows the badge in those
        // cases.
        return adminEmail != null && email != null && email.equals(adminEmail);
    }

    @Override
    public int getItemCount() {
        // A task list with no shared emails (null) shows zero rows instead of failing.
        return sharedUserEmails != null ? sharedUserEmails.size() : 0;
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout container;
        final TextView emailView;
        final TextView adminBadge;

        UserViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            emailView = itemView.findViewById(R.id.shared_user_email);
            adminBadge = itemView.findViewById(R.id.shared_user_admin_badge);
        }

        void bind(String email, boolean isAdmin) {
            emailView.setText(email);
            // The badge is hidden as well as shown on every bind, because a recycled holder may
            // still show the badge from an admin row.
            adminBadge.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        }
    }
}
