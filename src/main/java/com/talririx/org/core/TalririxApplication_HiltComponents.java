/*
 * Declares the Dagger component tree for the app, with SingletonC as the root and each nested
 * module's subcomponents attribute placing a child under whichever component lists that module.
 * The chain is SingletonC to ActivityRetainedC and ServiceC, ActivityRetainedC to ActivityC and
 * ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC to ViewWithFragmentC. Each builder
 * module also binds the child's own Builder to Hilt's generic builder type, which the entry points
 * on the parent expose to Hilt's component managers. The injector interfaces on SingletonC and
 * ActivityC decide which Android classes are filled from which level.
 */
package com.talririx.org.core;

import com.talririx.org.MainActivity_GeneratedInjector;
import com.talririx.org.data.fcm.CallActionReceiver_GeneratedInjector;
import com.talririx.org.data.fcm.MessageActionReceiver_GeneratedInjector;
import com.talririx.org.di.NetworkModule;
import com.talririx.org.di.StorageModule;
import com.talririx.org.ui.NavGraphEntryPoint;
import com.talririx.org.ui.attachments.AttachmentsViewModel_HiltModules;
import com.talririx.org.ui.auth.LoginViewModel_HiltModules;
import com.talririx.org.ui.auth.OtpViewModel_HiltModules;
import com.talririx.org.ui.auth.PasswordViewModel_HiltModules;
import com.talririx.org.ui.call.AddToCallSheetViewModel_HiltModules;
import com.talririx.org.ui.call.CallViewModel_HiltModules;
import com.talririx.org.ui.chat.ChatViewModel_HiltModules;
import com.talririx.org.ui.chats.ChatListViewModel_HiltModules;
import com.talririx.org.ui.community.ChannelChatViewModel_HiltModules;
import com.talririx.org.ui.community.CommunityViewModel_HiltModules;
import com.talririx.org.ui.community.InviteToCommunityViewModel_HiltModules;
import com.talririx.org.ui.contact.AddContactViewModel_HiltModules;
import com.talririx.org.ui.contact.ContactProfileViewModel_HiltModules;
import com.talririx.org.ui.folders.FolderItemsViewModel_HiltModules;
import com.talririx.org.ui.folders.FoldersViewModel_HiltModules;
import com.talririx.org.ui.forward.ForwardViewModel_HiltModules;
import com.talririx.org.ui.group.AddParticipantsViewModel_HiltModules;
import com.talririx.org.ui.group.GroupProfileViewModel_HiltModules;
import com.talririx.org.ui.newchat.NewChatViewModel_HiltModules;
import com.talririx.org.ui.newgroup.EditScheduledCallViewModel_HiltModules;
import com.talririx.org.ui.newgroup.NewGroupParticipantsViewModel_HiltModules;
import com.talririx.org.ui.newgroup.NewGroupSettingsViewModel_HiltModules;
import com.talririx.org.ui.newgroup.ScheduleCallSettingsViewModel_HiltModules;
import com.talririx.org.ui.profile.AboutViewModel_HiltModules;
import com.talririx.org.ui.profile.AppearanceViewModel_HiltModules;
import com.talririx.org.ui.profile.BlockedUsersViewModel_HiltModules;
import com.talririx.org.ui.profile.CloudPasswordViewModel_HiltModules;
import com.talririx.org.ui.profile.DataStorageViewModel_HiltModules;
import com.talririx.org.ui.profile.NotificationsViewModel_HiltModules;
import com.talririx.org.ui.profile.PrivacyViewModel_HiltModules;
import com.talririx.org.ui.profile.ProfileViewModel_HiltModules;
import com.talririx.org.ui.profile.SessionsViewModel_HiltModules;
import com.talririx.org.ui.session.SessionViewModel_HiltModules;
import com.talririx.org.ui.update.UpdateViewModel_HiltModules;
import com.talririx.org.ui.voice.VoiceChannelViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

@SuppressWarnings({
    "deprecation",
    "nullness:initialization.fields.uninitialized"
})
public final class TalririxApplication_HiltComponents {
  // Private, so the class serves only as a namespace for the nested component and module types.
  private TalririxApplication_HiltComponents() {
  }

  // Listed in ActivityRetainedC's modules, which makes ViewModelC its child, so every ViewModel
  // component can reach activity-retained and singleton bindings.
  @dagger.Module(subcomponents = ViewModelC.class)
  interface ViewModelCBuilderModule {
    /**
     * Exposes ViewModelC.Builder under the generic ViewModelComponentBuilder type; without it, a
     * request for the generic builder would have no binding in ActivityRetainedC.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  // Holds one KeyModule for each of the 35 ViewModels, and each has a matching BindsModule in
  // ViewModelC below, so a ViewModel added later needs an entry in both lists. The lifecycle and
  // saved-state wrapper modules are installed at this level too. Because the component carries
  // @ActivityRetainedScoped, a binding with that scope is created once per ActivityRetainedC
  // instance and is shared by its ActivityC and ViewModelC children. The two entry-point
  // interfaces let component-manager code fetch the activity builder and the retained lifecycle
  // from a built instance.
  @Subcomponent(modules = {
      AboutViewModel_HiltModules.KeyModule.class,
      AddContactViewModel_HiltModules.KeyModule.class,
      AddParticipantsViewModel_HiltModules.KeyModule.class,
      AddToCallSheetViewModel_HiltModules.KeyModule.class,
      AppearanceViewModel_HiltModules.KeyModule.class,
      AttachmentsViewModel_HiltModules.KeyModule.class,
      BlockedUsersViewModel_HiltModules.KeyModule.class,
      CallViewModel_HiltModules.KeyModule.class,
      ChannelChatViewModel_HiltModules.KeyModule.class,
      ChatListViewModel_HiltModules.KeyModule.class,
      ChatViewModel_HiltModules.KeyModule.class,
      CloudPasswordViewModel_HiltModules.KeyModule.class,
      CommunityViewModel_HiltModules.KeyModule.class,
      ContactProfileViewModel_HiltModules.KeyModule.class,
      DataStorageViewModel_HiltModules.KeyModule.class,
      ActivityCBuilderModule.class,
      ViewModelCBuilderModule.class,
      EditScheduledCallViewModel_HiltModules.KeyModule.class,
      FolderItemsViewModel_HiltModules.KeyModule.class,
      FoldersViewModel_HiltModules.KeyModule.class,
      ForwardViewModel_HiltModules.KeyModule.class,
      GroupProfileViewModel_HiltModules.KeyModule.class,
      HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
      HiltWrapper_SavedStateHandleModule.class,
      InviteToCommunityViewModel_HiltModules.KeyModule.class,
      LoginViewModel_HiltModules.KeyModule.class,
      NewChatViewModel_HiltModules.KeyModule.class,
      NewGroupParticipantsViewModel_HiltModules.KeyModule.class,
      NewGroupSettingsViewModel_HiltModules.KeyModule.class,
      NotificationsViewModel_HiltModules.KeyModule.class,
      OtpViewModel_HiltModules.KeyModule.class,
      PasswordViewModel_HiltModules.KeyModule.class,
      PrivacyViewModel_HiltModules.KeyModule.class,
      ProfileViewModel_HiltModules.KeyModule.class,
      ScheduleCallSettingsViewModel_HiltModules.KeyModule.class,
      SessionViewModel_HiltModules.KeyModule.class,
      SessionsViewModel_HiltModules.KeyModule.class,
      UpdateViewModel_HiltModules.KeyModule.class,
      VoiceChannelViewModel_HiltModules.KeyModule.class
  })
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Builder that ActivityRetainedCBuilderModule binds to ActivityRetainedComponentBuilder; it
    // adds nothing beyond that interface.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  // Holds the BindsModule half of each ViewModel pair, along with the HiltViewModelFactory module.
  // Its ViewModelFactoriesEntryPoint lets HiltViewModelFactory read ViewModel bindings out of a
  // built instance.
  @Subcomponent(modules = {
      AboutViewModel_HiltModules.BindsModule.class,
      AddContactViewModel_HiltModules.BindsModule.class,
      AddParticipantsViewModel_HiltModules.BindsModule.class,
      AddToCallSheetViewModel_HiltModules.BindsModule.class,
      AppearanceViewModel_HiltModules.BindsModule.class,
      AttachmentsViewModel_HiltModules.BindsModule.class,
      BlockedUsersViewModel_HiltModules.BindsModule.class,
      CallViewModel_HiltModules.BindsModule.class,
      ChannelChatViewModel_HiltModules.BindsModule.class,
      ChatListViewModel_HiltModules.BindsModule.class,
      ChatViewModel_HiltModules.BindsModule.class,
      CloudPasswordViewModel_HiltModules.BindsModule.class,
      CommunityViewModel_HiltModules.BindsModule.class,
      ContactProfileViewModel_HiltModules.BindsModule.class,
      DataStorageViewModel_HiltModules.BindsModule.class,
      EditScheduledCallViewModel_HiltModules.BindsModule.class,
      FolderItemsViewModel_HiltModules.BindsModule.class,
      FoldersViewModel_HiltModules.BindsModule.class,
      ForwardViewModel_HiltModules.BindsModule.class,
      GroupProfileViewModel_HiltModules.BindsModule.class,
      HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
      InviteToCommunityViewModel_HiltModules.BindsModule.class,
      LoginViewModel_HiltModules.BindsModule.class,
      NewChatViewModel_HiltModules.BindsModule.class,
      NewGroupParticipantsViewModel_HiltModules.BindsModule.class,
      NewGroupSettingsViewModel_HiltModules.BindsModule.class,
      NotificationsViewModel_HiltModules.BindsModule.class,
      OtpViewModel_HiltModules.BindsModule.class,
      PasswordViewModel_HiltModules.BindsModule.class,
      PrivacyViewModel_HiltModules.BindsModule.class,
      ProfileViewModel_HiltModules.BindsModule.class,
      ScheduleCallSettingsViewModel_HiltModules.BindsModule.class,
      SessionViewModel_HiltModules.BindsModule.class,
      SessionsViewModel_HiltModules.BindsModule.class,
      UpdateViewModel_HiltModules.BindsModule.class,
      VoiceChannelViewModel_HiltModules.BindsModule.class
  })
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Builder that ViewModelCBuilderModule binds under the generic ViewModelComponentBuilder type.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  // Child of ActivityRetainedC. Because it implements MainActivity_GeneratedInjector,
  // MainActivity's fields are filled here, along the path SingletonC to ActivityRetainedC to
  // ActivityC, so they can use activity, activity-retained and singleton bindings. Its two builder
  // modules make FragmentC and ViewC its children. The entry points hand those builders and the
  // default ViewModel factories to Hilt's managers.
  @Subcomponent(modules = {
      FragmentCBuilderModule.class,
      ViewCBuilderModule.class,
      HiltWrapper_ActivityModule.class,
      HiltWrapper_DefaultViewModelFactories_ActivityModule.class
  })
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Builder bound to ActivityComponentBuilder by ActivityCBuilderModule, which sits in
    // ActivityRetainedC's module list.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  // Child of ActivityC whose only module makes ViewWithFragmentC its child; it implements no
  // injector interface, so as declared it fills no fragment's fields.
  @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Builder bound to FragmentComponentBuilder through FragmentCBuilderModule in ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  // A leaf with no modules and no injector interface; ServiceCBuilderModule makes SingletonC its
  // parent, so it sees only singleton bindings.
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  // Leaf under ActivityC, added by ViewCBuilderModule; it declares no modules of its own.
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  // Leaf under FragmentC rather than ActivityC, so its bindings include fragment-level ones that
  // ViewC cannot see.
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  // Root component. It owns the @Singleton scope, the application-context, network and storage
  // modules, and the builder modules for its two direct children. Because it implements the
  // injectors for TalririxApplication, CallActionReceiver and MessageActionReceiver, those classes
  // are filled from singleton bindings alone. Methods of NavGraphEntryPoint are also served from
  // this level.
  @Component(modules = {
      ApplicationContextModule.class,
      ActivityRetainedCBuilderModule.class,
      ServiceCBuilderModule.class,
      HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
      NetworkModule.class,
      StorageModule.class
  })
  @Singleton
  public abstract static class SingletonC implements TalririxApplication_GeneratedInjector,
      CallActionReceiver_GeneratedInjector,
      MessageActionReceiver_GeneratedInjector,
      NavGraphEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  // SingletonC lists this module, which makes ActivityRetainedC its child; the binding supplies
  // the builder that SingletonC's retained-component entry point exposes.
  @dagger.Module(subcomponents = ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  // Installed by ActivityC, which makes FragmentC that component's child.
  @dagger.Module(subcomponents = FragmentC.class)
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  // Installed by SingletonC, so ServiceC hangs directly off the root and skips the activity
  // levels.
  @dagger.Module(subcomponents = ServiceC.class)
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  // Installed by ActivityRetainedC rather than SingletonC, so each ActivityC sits under a retained
  // component and shares its ActivityRetainedScoped bindings.
  @dagger.Module(subcomponents = ActivityC.class)
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  // Installed by ActivityC, so ViewC sees activity bindings but not fragment ones.
  @dagger.Module(subcomponents = ViewC.class)
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  // Installed by FragmentC, which is what separates ViewWithFragmentC from ViewC.
  @dagger.Module(subcomponents = ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }
}
