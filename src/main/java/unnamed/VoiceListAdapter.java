package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnedor.notification.R;
import com.valnedor.notification.activity.MyConfigTTSActivity;
import com.valnedor.notification.bean.AppConfig;
import com.valnedor.notification.bean.AzureTTSConfig;
import com.valnedor.notification.bean.AzureTTSVoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Azure voices. The selected voice is marked in the theme colour and offers a sample button
 * and, when the voice has them, its styles and roles. A style or role change is saved the same way
 * the activity saves its other changes: into the result in TARGET_GET_LOCAL_ENGINE_CONFIG mode,
 * otherwise to the stored config.
 */
public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.ViewHolder> {
    public AzureTTSConfig config;
    private final MyConfigTTSActivity activity;
    private final List<AzureTTSVoice> voices;
    private final int configTarget;
    private String selectedVoice = "";
    private AdapterView.OnItemClickListener onItemClickListener;

    public VoiceListAdapter(MyConfigTTSActivity activity, List<AzureTTSVoice> voices, AzureTTSConfig config, int configTarget) {
        this.activity = activity;
        this.voices = voices;
        this.config = config;
        this.configTarget = configTarget;
    }

    /**
     * shortName is the voice's ShortName; an empty one selects nothing. Callers redraw the list
     * afterwards.
     */
    public void setSelectedVoice(String shortName) {
        selectedVoice = shortName == null ? "" : shortName;
    }

    /**
     * The listener gets no AdapterView (null), the row view, the position and the position as id.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void saveConfig() {
        if (configTarget == AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
            activity.updateResult();
        } else {
            config.save();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.voice_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AzureTTSVoice voice = voices.get(position);
        boolean selected = selectedVoice.equals(voice.ShortName);
        holder.name.setText(voice.LocalName != null ? voice.LocalName : voice.DisplayName);
        holder.detail.setText(voice.ShortName + " · " + voice.Gender);
        holder.name.setTextColor(selected ? ColorUtil.getThemeColor(activity.getTheme()) : holder.defaultTextColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && clicked != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(null, v, clicked, clicked);
                }
            }
        });
        // Only the selected voice is the one in the config, so only it can be played and styled.
        holder.play.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                config.testTTS();
            }
        });
        ArrayList<String> styles = voice.getStyleList();
        ArrayList<String> roles = voice.getRolePlayList();
        // getStyleList and getRolePlayList always start with "default", so one entry means none.
        boolean hasStyles = selected && styles.size() > 1;
        boolean hasRoles = selected && roles.size() > 1;
        holder.options.setVisibility(hasStyles || hasRoles ? View.VISIBLE : View.GONE);
        holder.style.setVisibility(hasStyles ? View.VISIBLE : View.GONE);
        holder.role.setVisibility(hasRoles ? View.VISIBLE : View.GONE);
        if (hasStyles) {
            bindChoices(holder.style, styles, config.style, value -> config.style = value);
        }
        if (hasRoles) {
            bindChoices(holder.role, roles, config.rolePlay, value -> config.rolePlay = value);
        }
    }

    interface ChoiceSetter {
        void set(String value);
    }

    /**
     * Shows choices with current selected (the first, "default", when current is not among them).
     * The spinner also reports the initial selection; only a real change is saved.
     */
    private void bindChoices(Spinner spinner, ArrayList<String> choices, String current, ChoiceSetter setter) {
        spinner.setOnItemSelectedListener(null);
        ArrayAdapter<String> choiceAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, choices);
        choiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(choiceAdapter);
        int index = choices.indexOf(current);
        index = index == -1 ? 0 : index;
        spinner.setSelection(index);
        // The choice on display; a selection equal to it is no change.
        final String[] shown = {choices.get(index)};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = choices.get(position);
                if (value.equals(shown[0])) return;
                shown[0] = value;
                setter.set(value);
                saveConfig();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView detail;
        ImageButton play;
        LinearLayout options;
        Spinner style;
        Spinner role;
        int defaultTextColor;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.voice_item_name);
            detail = itemView.findViewById(R.id.voice_item_detail);
            play = itemView.findViewById(R.id.voice_item_play);
            options = itemView.findViewById(R.id.voice_item_options);
            style = itemView.findViewById(R.id.voice_item_style);
            role = itemView.findViewById(R.id.voice_item_role);
            defaultTextColor = name.getCurrentTextColor();
        }
    }
}
