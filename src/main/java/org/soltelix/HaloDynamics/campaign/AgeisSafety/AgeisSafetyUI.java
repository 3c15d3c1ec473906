/*
 * Holds the shared, replaceable configuration for the panel built by AgeisSafetyPanelPlugin, the
 * data types it displays, and entry points to register the campaign widget and open the dialog.
 * The config is a static field that starts as the demo from createDefaultConfig; configure swaps
 * it, and show passes whatever is current to a new interaction dialog. Config, Category and Option
 * are plain holders that reject missing ids and fill in defaults for null text, and the panel
 * plugin reads them through their getters.
 */
package org.soltelix.HaloDynamics.campaign.AgeisSafety;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AgeisSafetyUI {

	public static final String DEFAULT_PORTRAIT = "graphics/portraits/portraits_HSI_01.png";

	/**
	 * Never null: it starts with the demo config, and configure refuses null.
	 */
	private static Config config = createDefaultConfig();

	private AgeisSafetyUI() {
	}

	public static void configure(Config newConfig) {
		if (newConfig == null) {
			throw new IllegalArgumentException("AgeisSafety UI config must not be null");
		}
		config = newConfig;
	}

	public static Config getConfig() {
		return config;
	}

	/**
	 * Logs and returns when no sector exists; scanning the transient scripts first keeps a second
	 * call from adding another widget.
	 */
	public static void install() {
		if (Global.getSector() == null) {
			Global.getLogger(AgeisSafetyUI.class).warn("Cannot install AgeisSafety UI before the sector exists");
			return;
		}

		for (EveryFrameScript script : Global.getSector().getTransientScripts()) {
			if (script instanceof AgeisSafetyCampaignWidget) {
				return;
			}
		}
		Global.getSector().addTransientScript(new AgeisSafetyCampaignWidget());
	}

	/**
	 * Returns false without opening anything when there is no sector or campaign UI, or when a
	 * dialog is already open; otherwise it returns what showInteractionDialog reports.
	 */
	public static boolean show() {
		if (Global.getSector() == null || Global.getSector().getCampaignUI() == null) {
			return false;
		}
		if (Global.getSector().getCampaignUI().isShowingDialog()) {
			return false;
		}
		return Global.getSector().getCampaignUI().showInteractionDialog(
				new AgeisSafetyInteractionDialog(config),
				Global.getSector().getPlayerFleet()
		);
	}

	public static Config createDefaultConfig() {
		Config result = new Config();
		result.setPortraitSpritePath(DEFAULT_PORTRAIT);
		result.setLeftText("安全协议终端\n\n请选择右侧的功能分类与服务项目。当前内容为 UI 示例，不会修改存档玩法数据。");

		List<Option> basicOptions = new ArrayList<Option>();
		// Basic options are priced 1000 to 12000 in steps of 1000; the six advanced ones run from
		// 2500 to 15000 in steps of 2500.
		for (int i = 1; i <= 12; i++) {
			basicOptions.add(new Option(
					"demo_basic_" + i,
					"示例选项 " + i,
					"用于验证可滚动选项区域的占位说明。",
					i * 1000L
			));
		}
		result.addCategory(new Category("demo_basic", "基础分类", basicOptions));

		List<Option> advancedOptions = new ArrayList<Option>();
		for (int i = 1; i <= 6; i++) {
			advancedOptions.add(new Option(
					"demo_advanced_" + i,
					"进阶选项 " + i,
					"用于验证分类切换与选择状态隔离的占位说明。",
					i * 2500L
			));
		}
		result.addCategory(new Category("demo_advanced", "进阶分类", advancedOptions));

		return result;
	}

	/**
	 * Returning true makes the panel close; false keeps it open, as AgeisSafetyPanelPlugin.submit
	 * handles it.
	 */
	public interface SubmitHandler {
		boolean submit(List<Option> options, long amount);
	}

	public static final class Config {
		/**
		 * A null or empty path is allowed and makes the portrait fall back to a placeholder frame.
		 */
		private String portraitSpritePath = DEFAULT_PORTRAIT;
		private String leftText = "";
		private final List<Category> categories = new ArrayList<Category>();
		private SubmitHandler submitHandler;

		public String getPortraitSpritePath() {
			return portraitSpritePath;
		}

		public Config setPortraitSpritePath(String portraitSpritePath) {
			this.portraitSpritePath = portraitSpritePath;
			return this;
		}

		public String getLeftText() {
			return leftText;
		}

		/**
		 * Null becomes empty text, so the panel's split always has a string to work on.
		 */
		public Config setLeftText(String leftText) {
			this.leftText = leftText == null ? "" : leftText;
			return this;
		}

		public Config addCategory(Category category) {
			if (category == null) {
				throw new IllegalArgumentException("AgeisSafety category must not be null");
			}
			categories.add(category);
			return this;
		}

		/**
		 * Read-only view; categories can only be added through addCategory, which rejects null.
		 */
		public List<Category> getCategories() {
			return Collections.unmodifiableList(categories);
		}

		public Config setSubmitHandler(SubmitHandler submitHandler) {
			this.submitHandler = submitHandler;
			return this;
		}

		public SubmitHandler getSubmitHandler() {
			return submitHandler;
		}
	}

	public static final class Category {
		private final String id;
		private final String name;
		private final List<Option> options;

		public Category(String id, String name, List<Option> options) {
			if (id == null || id.length() == 0) {
				throw new IllegalArgumentException("AgeisSafety category id must not be empty");
			}
			this.id = id;
			this.name = name == null ? id : name;
			// Copies the list, so later changes to the caller's list do not change the category.
			this.options = options == null ? new ArrayList<Option>() : new ArrayList<Option>(options);
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<Option> getOptions() {
			return Collections.unmodifiableList(options);
		}
	}

	/**
	 * equals and hashCode are not overridden, so the panel's selection set and button map match
	 * options by instance, and two Options with the same id count as different entries.
	 */
	public static final class Option {
		private final String id;
		private final String name;
		private final String description;
		private final long amount;

		public Option(String id, String name, String description, long amount) {
			if (id == null || id.length() == 0) {
				throw new IllegalArgumentException("AgeisSafety option id must not be empty");
			}
			this.id = id;
			this.name = name == null ? id : name;
			this.description = description == null ? "" : description;
			// Any long is accepted, including negatives, which the panel's total then shows in the
			// negative colour.
			this.amount = amount;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public long getAmount() {
			return amount;
		}
	}
}
